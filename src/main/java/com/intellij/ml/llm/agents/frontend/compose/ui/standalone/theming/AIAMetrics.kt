/*
 * Fixed layout sizes for title minimum height, corner rounding and block spacing; the AIATheme
 * function provides the shared DEFAULT instance.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.foundation.shape.CornerSize
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class AIAMetrics(
  val titleMinHeight: Dp = 30.dp,
  val roundCornerSize: CornerSize = CornerSize(8.dp),
  val spacingBetweenBlocks: Dp = 8.dp
) {
  companion object {
    val DEFAULT: AIAMetrics = AIAMetrics()
  }
}
