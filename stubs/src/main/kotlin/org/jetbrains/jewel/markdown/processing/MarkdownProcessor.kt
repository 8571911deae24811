// Stand-in for Jewel's markdown processor: parses markdown with commonmark and the extensions it is given.
package org.jetbrains.jewel.markdown.processing

import org.commonmark.node.Node
import org.commonmark.parser.Parser
import org.jetbrains.jewel.markdown.MarkdownMode
import org.jetbrains.jewel.markdown.extensions.MarkdownProcessorExtension

/** markdownMode and optimizeEdits are taken for the callers; every text is parsed whole. */
class MarkdownProcessor(
  extensions: List<MarkdownProcessorExtension>,
  markdownMode: MarkdownMode,
  optimizeEdits: Boolean,
) {
  private val parser = Parser.builder().extensions(extensions.map { it.parserExtension }).build()

  /**
   * Returns the commonmark tree, where Jewel's processor returns its own MarkdownBlock list.
   */
  fun parse(markdown: String): Node = parser.parse(markdown)
}
