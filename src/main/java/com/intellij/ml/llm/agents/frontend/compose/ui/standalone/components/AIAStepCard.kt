/*
 * Draws a padded card with rounded corners that stacks the caller's content in a start-aligned
 * column. The theme colour, corner radius and 12dp vertical spacing are defaults the caller can
 * override.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme

@Composable
fun AIAStepCard(
  modifier: Modifier = Modifier,
  outerPadding: PaddingValues = PaddingValues(8.dp),
  innerPadding: PaddingValues = PaddingValues(16.dp),
  backgroundColor: Color = AIATheme.colors.promptArea.background,
  backgroundShape: Shape = RoundedCornerShape(AIATheme.metrics.roundCornerSize),
  verticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(12.dp),
  content: @Composable ColumnScope.() -> Unit,
) {
  // Modifier order matters: outerPadding comes before background, so it stays transparent around
  // the card, while innerPadding comes after and sits inside the painted shape. With the defaults,
  // content starts 8 + 16 = 24dp from the outer edge.
  Column(
    modifier = modifier.padding(outerPadding)
      .background(backgroundColor, backgroundShape)
      .padding(innerPadding),
    verticalArrangement = verticalArrangement,
    horizontalAlignment = Alignment.Start,
    content = content,
  )
}
