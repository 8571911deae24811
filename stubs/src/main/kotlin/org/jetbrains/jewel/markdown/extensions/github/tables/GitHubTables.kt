// Stand-in for Jewel's markdown GitHub tables: parsed by commonmark's tables extension, drawn as a bordered grid.
package org.jetbrains.jewel.markdown.extensions.github.tables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import org.commonmark.Extension
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.ext.gfm.tables.TableHead
import org.commonmark.ext.gfm.tables.TablesExtension
import org.commonmark.node.Node
import org.jetbrains.jewel.markdown.extensions.MarkdownProcessorExtension
import org.jetbrains.jewel.markdown.extensions.MarkdownRendererExtension
import org.jetbrains.jewel.markdown.rendering.DefaultMarkdownBlockRenderer
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling
import org.jetbrains.jewel.markdown.rendering.children

class GfmTableStyling(val borderColor: Color, val headerBackground: Color, val cellPadding: PaddingValues) {
  companion object
}

object GitHubTableProcessorExtension : MarkdownProcessorExtension {
  override val parserExtension: Extension = TablesExtension.create()
}

class GitHubTableRendererExtension(val tableStyling: GfmTableStyling, val markdownStyling: MarkdownStyling) : MarkdownRendererExtension {
  override fun canRender(block: Node): Boolean = block is TableBlock

  @Composable
  override fun RenderBlock(block: Node, renderer: DefaultMarkdownBlockRenderer, onUrlClick: (String) -> Unit) {
    val t = tableStyling
    val inlines = markdownStyling.paragraph.inlinesStyling
    Column(Modifier.border(1.dp, t.borderColor)) {
      for (section in block.children) for (row in section.children) {
        val header = section is TableHead
        Row(Modifier.height(IntrinsicSize.Min).then(if (header) Modifier.background(t.headerBackground) else Modifier)) {
          for (cell in row.children) {
            val align = when ((cell as TableCell).alignment) {
              TableCell.Alignment.CENTER -> TextAlign.Center
              TableCell.Alignment.RIGHT -> TextAlign.End
              else -> TextAlign.Start
            }
            // Each cell gets an equal share of the row's width through weight(1f), whatever its
            // text, while Jewel's own table renderer measures the cells to size its columns.
            BasicText(
              renderer.inlineRenderer.render(cell, inlines, onUrlClick),
              Modifier.weight(1f).fillMaxHeight().border(0.5.dp, t.borderColor).padding(t.cellPadding),
              style = inlines.textStyle.copy(textAlign = align, fontWeight = if (header) FontWeight.Bold else inlines.textStyle.fontWeight),
            )
          }
        }
      }
    }
  }
}
