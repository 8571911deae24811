/*
 * Bundles a card's background, border and active colors into one immutable value.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class CardColors(
  val background: Color,
  val border: Color,
  val activeColor: Color,
)
