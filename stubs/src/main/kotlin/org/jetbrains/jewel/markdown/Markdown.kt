// Stand-in for Jewel's Markdown composable: parses a markdown text and renders its blocks with a block renderer.
package org.jetbrains.jewel.markdown

import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import org.jetbrains.jewel.markdown.processing.MarkdownProcessor
import org.jetbrains.jewel.markdown.rendering.DefaultMarkdownBlockRenderer

enum class MarkdownMode { Standalone }

@Composable
fun Markdown(
  markdown: String,
  modifier: Modifier,
  selectable: Boolean,
  onUrlClick: (String) -> Unit,
  processor: MarkdownProcessor,
  blockRenderer: DefaultMarkdownBlockRenderer,
) {
  val document = remember(markdown, processor) { processor.parse(markdown) }
  if (selectable) {
    SelectionContainer(modifier) { blockRenderer.RenderChildren(document, onUrlClick) }
  } else {
    blockRenderer.RenderChildren(document, onUrlClick, modifier)
  }
}
