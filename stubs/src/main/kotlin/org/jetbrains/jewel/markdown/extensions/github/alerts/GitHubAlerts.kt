// Stand-in for Jewel's markdown GitHub alerts: a block quote whose first line is [!NOTE], [!TIP], [!IMPORTANT],
// [!WARNING] or [!CAUTION] becomes an alert, drawn with a coloured line and its kind as a title.
package org.jetbrains.jewel.markdown.extensions.github.alerts

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.commonmark.Extension
import org.commonmark.node.BlockQuote
import org.commonmark.node.CustomBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Node
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.Text
import org.commonmark.parser.Parser
import org.commonmark.parser.PostProcessor
import org.jetbrains.jewel.markdown.extensions.MarkdownProcessorExtension
import org.jetbrains.jewel.markdown.extensions.MarkdownRendererExtension
import org.jetbrains.jewel.markdown.rendering.DefaultMarkdownBlockRenderer
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling
import org.jetbrains.jewel.markdown.rendering.children
import org.jetbrains.jewel.markdown.rendering.leftLine

/** An alert; [kind] is its title: Note, Tip, Important, Warning or Caution. */
class GitHubAlert(val kind: String) : CustomBlock()

/** The colour of each alert kind, by title. */
class AlertStyling(val colors: Map<String, Color>) {
  companion object
}

object GitHubAlertProcessorExtension : MarkdownProcessorExtension {
  private val marker = Regex("""\[!(NOTE|TIP|IMPORTANT|WARNING|CAUTION)]\s*""", RegexOption.IGNORE_CASE)

  override val parserExtension: Extension =
    Parser.ParserExtension { it.postProcessor(PostProcessor { document -> document.also(::findAlerts) }) }

  private fun findAlerts(node: Node) {
    for (child in node.children.toList()) {
      findAlerts(child)
      if (child is BlockQuote) toAlert(child)
    }
  }

  private fun toAlert(quote: BlockQuote) {
    val paragraph = quote.firstChild as? Paragraph ?: return
    val text = paragraph.firstChild as? Text ?: return
    val kind = marker.matchEntire(text.literal)?.groupValues?.get(1) ?: return
    val next = text.next
    if (next != null && next !is SoftLineBreak && next !is HardLineBreak) return
    next?.unlink()
    text.unlink()
    if (paragraph.firstChild == null) paragraph.unlink()
    val alert = GitHubAlert(kind.lowercase().replaceFirstChar { it.uppercase() })
    for (child in quote.children.toList()) alert.appendChild(child)
    quote.insertBefore(alert)
    quote.unlink()
  }
}

class GitHubAlertRendererExtension(val alertStyling: AlertStyling, val markdownStyling: MarkdownStyling) : MarkdownRendererExtension {
  override fun canRender(block: Node): Boolean = block is GitHubAlert

  /**
   * Shows the kind as a bold title without the icon Jewel draws before each alert's title; the
   * line width is fixed rather than taken from the styling.
   */
  @Composable
  override fun RenderBlock(block: Node, renderer: DefaultMarkdownBlockRenderer, onUrlClick: (String) -> Unit) {
    val kind = (block as GitHubAlert).kind
    val color = alertStyling.colors[kind] ?: Color.Gray
    Column(Modifier.leftLine(3.dp, color)) {
      BasicText(kind, style = markdownStyling.paragraph.inlinesStyling.textStyle.copy(color = color, fontWeight = FontWeight.Bold))
      renderer.RenderChildren(block, onUrlClick)
    }
  }
}
