/*
 * Holds two question-step background colors and a status indicator color together.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class StepColors(
  val questionStepBackground: Color,
  val answeredQuestionStepBackground: Color,
  val statusIndicatorColor: Color,
)
