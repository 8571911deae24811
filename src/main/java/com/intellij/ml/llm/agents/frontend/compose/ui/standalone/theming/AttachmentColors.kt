/*
 * Pairs the attachment text color with the color used while it is hovered.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class AttachmentColors(
  val textForeground: Color,
  val hoveredTextForeground: Color,
)
