/*
 * Groups six Compose colors for a prompt area, including three border colors, into one immutable
 * value.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class PromptAreaColors(
  val background: Color,
  val blockText: Color,
  val selectionBlockTextColor: Color,
  val aiaAskQuestionBorder: Color,
  val aiaCodeAgentBorder: Color,
  val aiaChatModeBorder: Color,
)
