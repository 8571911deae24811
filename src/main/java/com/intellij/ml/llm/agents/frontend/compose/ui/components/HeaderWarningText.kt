/*
 * Shows a short warning text in one fixed colour.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.jetbrains.jewel.ui.component.Text

/**
 * A short warning beside a step's title, such as that the step waits for the user.
 */
@Composable
fun HeaderWarningText(text: String) {
  // The colour is fixed and does not follow the theme.
  Text(text, color = Color(0xFFC27D04))
}
