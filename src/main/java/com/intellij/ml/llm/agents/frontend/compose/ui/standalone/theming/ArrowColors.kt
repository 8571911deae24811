/*
 * Holds one background color for a down arrow icon as an immutable value.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class ArrowColors(
  val downIconBackground: Color,
)
