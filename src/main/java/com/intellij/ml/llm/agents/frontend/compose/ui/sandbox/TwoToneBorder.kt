/*
 * Compose modifiers that stroke the outline of a shape in one colour and draw a straight line in a
 * second colour across its top or bottom edge. A private helper builds the outline path and stroke
 * inside drawWithCache, so they are rebuilt only when size or inputs change, and draws both behind
 * the content. The public header and footer variants differ only in which edge gets the line.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp

/**
 * Turns every Outline variant into a Path so a single drawPath call handles them all.
 */
private fun Outline.asPath(): Path = when (this) {
  is Outline.Rounded -> Path().apply { addRoundRect(roundRect) }
  is Outline.Generic -> path
  is Outline.Rectangle -> Path().apply { addRect(rect) }
}

private fun Modifier.twoToneEdgeBorder(
  width: Dp,
  shape: Shape,
  color: Color,
  lineColor: Color,
  edge: EdgePosition,
): Modifier = this.then(
  Modifier.drawWithCache {
    // A stroke is centred on its path, so doubling the width puts the requested width on each side
    // of the outline; for example, 1.dp at density 2 gives borderWidth 4px and halfBorder 2px.
    val borderWidth = (width * 2).toPx()
    val halfBorder = borderWidth / 2
    val outline = shape.createOutline(size, layoutDirection, this)
    val outlinePath = outline.asPath()
    val outlineStroke = Stroke(borderWidth)
    onDrawBehind {
      // Draw the full-perimeter outline
      drawPath(outlinePath, color, style = outlineStroke)
      // Draw the line along the chosen edge
      val y = when (edge) {
        // Insetting by halfBorder keeps the whole line inside the bounds: with height 40px and
        // borderWidth 4px, the bottom line is centred at 38px and covers 36 to 40px.
        EdgePosition.Top -> halfBorder
        EdgePosition.Bottom -> size.height - halfBorder
      }
      // The endpoints are inset by halfBorder so the line stays within the horizontal bounds.
      drawLine(
        color = lineColor,
        start = Offset(halfBorder, y),
        end = Offset(size.width - halfBorder, y),
        strokeWidth = borderWidth,
      )
    }
  }
)

/**
 * A header gets its line along the bottom edge.
 */
fun Modifier.twoToneHeaderBorder(
  width: Dp,
  shape: Shape,
  color: Color,
  lineColor: Color,
): Modifier = twoToneEdgeBorder(width, shape, color, lineColor, EdgePosition.Bottom)

/**
 * A footer gets its line along the top edge.
 */
fun Modifier.twoToneFooterBorder(
  width: Dp,
  shape: Shape,
  color: Color,
  lineColor: Color,
): Modifier = twoToneEdgeBorder(width, shape, color, lineColor, EdgePosition.Top)
