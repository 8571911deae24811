// Stand-in for Jewel's markdown GitHub strikethrough extension: ~~text~~ is parsed and drawn struck through.
package org.jetbrains.jewel.markdown.extensions.github.strikethrough

import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import org.commonmark.Extension
import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.ext.gfm.strikethrough.StrikethroughExtension
import org.commonmark.node.Node
import org.jetbrains.jewel.markdown.extensions.MarkdownProcessorExtension
import org.jetbrains.jewel.markdown.extensions.MarkdownRendererExtension

class GitHubStrikethroughProcessorExtension : MarkdownProcessorExtension {
  override val parserExtension: Extension = StrikethroughExtension.create()
}

object GitHubStrikethroughRendererExtension : MarkdownRendererExtension {
  override fun inlineStyle(node: Node): SpanStyle? =
    if (node is Strikethrough) SpanStyle(textDecoration = TextDecoration.LineThrough) else null
}
