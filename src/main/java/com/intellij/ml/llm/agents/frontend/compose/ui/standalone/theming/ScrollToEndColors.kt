/*
 * Pairs a border color with default, pressed and hovered background colors.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class ScrollToEndColors(
  val defaultBackground: Color,
  val pressedBackground: Color,
  val hoveredBackground: Color,
  val borderColor: Color,
)
