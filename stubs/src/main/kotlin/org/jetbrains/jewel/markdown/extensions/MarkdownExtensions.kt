// Stand-in for Jewel's markdown extension points: processor extensions add commonmark syntax, renderer extensions draw it.
package org.jetbrains.jewel.markdown.extensions

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.SpanStyle
import org.commonmark.Extension
import org.commonmark.node.Node
import org.jetbrains.jewel.markdown.rendering.DefaultMarkdownBlockRenderer
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling

interface MarkdownProcessorExtension {
  /** The commonmark extension the parser is built with. */
  val parserExtension: Extension
}

/**
 * Block and inline hooks share one interface here, where Jewel splits them into separate block and
 * inline renderer extensions.
 */
interface MarkdownRendererExtension {
  fun canRender(block: Node): Boolean = false

  @Composable
  fun RenderBlock(block: Node, renderer: DefaultMarkdownBlockRenderer, onUrlClick: (String) -> Unit) {}

  /** The span style for an inline node of this extension's kind, or null. */
  fun inlineStyle(node: Node): SpanStyle? = null
}

val LocalMarkdownStyling: ProvidableCompositionLocal<MarkdownStyling> =
  staticCompositionLocalOf { error("No markdown styling here: wrap the content in ProvideMarkdownStyling") }
