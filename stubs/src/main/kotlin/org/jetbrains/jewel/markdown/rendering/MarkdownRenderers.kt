// Stand-in for Jewel's markdown renderers: commonmark blocks become Compose text and layout, inlines an AnnotatedString.
package org.jetbrains.jewel.markdown.rendering

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.LinkReferenceDefinition
import org.commonmark.node.ListBlock
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text
import org.commonmark.node.ThematicBreak
import org.jetbrains.jewel.markdown.extensions.MarkdownRendererExtension

class DefaultMarkdownBlockRenderer(
  private val rootStyling: MarkdownStyling,
  private val rendererExtensions: List<MarkdownRendererExtension>,
  val inlineRenderer: InlineMarkdownRenderer,
) {
  /** The blocks under [parent], one below the other. */
  @Composable
  fun RenderChildren(parent: Node, onUrlClick: (String) -> Unit, modifier: Modifier = Modifier, spacing: Dp = rootStyling.blockVerticalSpacing) {
    Column(modifier, verticalArrangement = Arrangement.spacedBy(spacing)) {
      for (block in parent.children) if (block !is LinkReferenceDefinition) RenderBlock(block, onUrlClick)
    }
  }

  @Composable
  private fun RenderBlock(block: Node, onUrlClick: (String) -> Unit) {
    val s = rootStyling
    when (block) {
      is Paragraph -> InlineText(block, s.paragraph.inlinesStyling, onUrlClick)
      is Heading -> {
        val h = s.heading.level(block.level)
        Column(Modifier.padding(h.padding)) {
          InlineText(block, h.inlinesStyling, onUrlClick)
          if (h.underlineWidth > 0.dp) {
            Spacer(Modifier.height(h.underlineGap))
            Box(Modifier.fillMaxWidth().height(h.underlineWidth).background(h.underlineColor))
          }
        }
      }
      is ListBlock -> RenderList(block, onUrlClick)
      is BlockQuote -> RenderChildren(block, onUrlClick, Modifier.leftLine(s.blockQuote.lineWidth, s.blockQuote.lineColor))
      is FencedCodeBlock -> CodeBlock(block.literal)
      is IndentedCodeBlock -> CodeBlock(block.literal)
      is ThematicBreak -> Box(Modifier.fillMaxWidth().height(s.thematicBreak.lineWidth).background(s.thematicBreak.lineColor))
      is HtmlBlock -> BasicText(block.literal.trimEnd(), style = s.htmlBlock.textStyle)
      else -> {
        val extension = rendererExtensions.firstOrNull { it.canRender(block) }
        if (extension != null) extension.RenderBlock(block, this, onUrlClick) else RenderChildren(block, onUrlClick)
      }
    }
  }

  @Composable
  private fun InlineText(parent: Node, styling: InlinesStyling, onUrlClick: (String) -> Unit) {
    BasicText(inlineRenderer.render(parent, styling, onUrlClick), style = styling.textStyle)
  }

  /**
   * Fenced and indented code look the same and are never highlighted, where Jewel styles the two
   * kinds apart and can highlight fenced code by its language.
   */
  @Composable
  private fun CodeBlock(code: String) {
    val c = rootStyling.code
    BasicText(
      code.trimEnd('\n'),
      Modifier.fillMaxWidth().background(c.background, RoundedCornerShape(4.dp)).padding(8.dp),
      style = c.textStyle,
    )
  }

  @Composable
  private fun RenderList(list: ListBlock, onUrlClick: (String) -> Unit) {
    val depth = generateSequence(list.parent) { it.parent }.count { it is ListBlock }
    val ordered = rootStyling.list.ordered
    val unordered = rootStyling.list.unordered
    val spacing = if (list is OrderedList) ordered.itemVerticalSpacing else unordered.itemVerticalSpacing
    Column(verticalArrangement = Arrangement.spacedBy(spacing)) {
      list.children.forEachIndexed { i, item ->
        val marker = if (list is OrderedList) {
          val f = ordered.numberFormatStyles
          val format = when (depth) { 0 -> f.firstLevel; 1 -> f.secondLevel; else -> f.thirdLevel }
          format.format((list.markerStartNumber ?: 1) + i) + (list.markerDelimiter ?: ".")
        } else {
          val b = unordered.bulletCharStyles
          when (depth) { 0 -> b.firstLevel; 1 -> b.secondLevel; else -> b.thirdLevel }.toString()
        }
        Row {
          BasicText(marker, Modifier.widthIn(min = 16.dp).padding(end = 4.dp), style = if (list is OrderedList) ordered.numberStyle else unordered.bulletStyle)
          val nested = if (list is OrderedList) ordered.nestedListVerticalSpacing else unordered.nestedListVerticalSpacing
          RenderChildren(item, onUrlClick, Modifier.weight(1f), nested)
        }
      }
    }
  }
}

class InlineMarkdownRenderer(private val extensions: List<MarkdownRendererExtension>) {
  /**
   * Takes no enabled flag, so links are always clickable and drawn alike, unlike Jewel's inline
   * renderer, which takes one and can show links as disabled.
   */
  fun render(parent: Node, styling: InlinesStyling, onUrlClick: (String) -> Unit): AnnotatedString =
    buildAnnotatedString { appendChildren(parent, styling, onUrlClick) }

  private fun AnnotatedString.Builder.appendChildren(parent: Node, s: InlinesStyling, onUrlClick: (String) -> Unit) {
    for (node in parent.children) {
      when (node) {
        is Text -> append(node.literal)
        is Code -> withStyle(s.inlineCode) { append(node.literal) }
        is Emphasis -> withStyle(s.emphasis) { appendChildren(node, s, onUrlClick) }
        is StrongEmphasis -> withStyle(s.strongEmphasis) { appendChildren(node, s, onUrlClick) }
        is Link -> withLink(LinkAnnotation.Clickable(node.destination, TextLinkStyles(s.link)) { onUrlClick(node.destination) }) {
          appendChildren(node, s, onUrlClick)
        }
        is SoftLineBreak -> append(' ')
        is HardLineBreak -> append('\n')
        is HtmlInline -> append(node.literal)
        else -> {
          val style = extensions.firstNotNullOfOrNull { it.inlineStyle(node) }
          if (style != null) withStyle(style) { appendChildren(node, s, onUrlClick) } else appendChildren(node, s, onUrlClick)
        }
      }
    }
  }

  companion object
}

fun InlineMarkdownRenderer.Companion.create(extensions: List<MarkdownRendererExtension>): InlineMarkdownRenderer =
  InlineMarkdownRenderer(extensions)

internal val Node.children: Sequence<Node> get() = generateSequence(firstChild) { it.next }

/** A vertical line of [width] at the start, with the content moved past it. */
internal fun Modifier.leftLine(width: Dp, color: Color): Modifier =
  drawBehind { drawRect(color, size = Size(width.toPx(), size.height)) }.padding(start = width + 10.dp)
