/*
 * Bundles seven Compose colors, including two gradient circles and three shadow tones, into one
 * immutable value.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class QuestionBlockColors(
  val background: Color,
  val border: Color,
  val gradientCircle1: Color,
  val gradientCircle2: Color,
  val shadowOuter1: Color,
  val shadowOuter2: Color,
  val shadowInset: Color,
)
