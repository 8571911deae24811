/*
 * Holds the resting and hovered background colors of a chip.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class ReportChipColors(
  val background: Color,
  val backgroundHovered: Color,
)
