// Stand-in for Jewel's markdown styling provider: makes a markdown styling the current one for its content.
package org.jetbrains.jewel.intui.markdown.bridge

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import org.jetbrains.jewel.foundation.code.highlighting.CodeHighlighter
import org.jetbrains.jewel.foundation.code.highlighting.NoOpCodeHighlighter
import org.jetbrains.jewel.markdown.MarkdownMode
import org.jetbrains.jewel.markdown.extensions.LocalMarkdownStyling
import org.jetbrains.jewel.markdown.processing.MarkdownProcessor
import org.jetbrains.jewel.markdown.rendering.DefaultMarkdownBlockRenderer
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling

/** Only the styling is provided: the callers hand the mode, processor and renderer to `Markdown` themselves, and code is not highlighted. */
@Suppress("UNUSED_PARAMETER")
@Composable
fun ProvideMarkdownStyling(
  markdownStyling: MarkdownStyling,
  markdownMode: MarkdownMode = MarkdownMode.Standalone,
  markdownProcessor: MarkdownProcessor? = null,
  markdownBlockRenderer: DefaultMarkdownBlockRenderer? = null,
  codeHighlighter: CodeHighlighter = NoOpCodeHighlighter,
  content: @Composable () -> Unit,
) {
  CompositionLocalProvider(LocalMarkdownStyling provides markdownStyling, content = content)
}
