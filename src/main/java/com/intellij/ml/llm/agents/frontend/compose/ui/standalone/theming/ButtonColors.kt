/*
 * Groups button colors into a primary set and a second set, each with background, hovered and
 * pressed shades.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class ButtonColors(
  val textColor: Color,
  val pillSwitchSelectedColor: Color,
  val primaryBackgroundColor: Color,
  val primaryHoveredColor: Color,
  val primaryPressedColor: Color,

  val secondBackgroundColor: Color,
  val secondHoveredColor: Color,
  val secondPressedColor: Color,
  val attachButtonHovered: Color,
)
