/*
 * Shows plain text in the prompt area's block text colour and the theme's text font.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import org.jetbrains.jewel.ui.component.Text

/**
 * A block of plain text, as the user or the agent wrote it.
 */
@Composable
fun TextContainer(text: String, modifier: Modifier = Modifier) {
  // The modifier is passed through, so callers control size and placement.
  Text(text, modifier, color = AIATheme.colors.promptArea.blockText, fontFamily = AIATheme.fonts.textFont)
}
