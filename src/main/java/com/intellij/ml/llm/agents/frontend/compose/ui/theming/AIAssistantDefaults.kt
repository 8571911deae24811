/*
 * Wraps content in font scaling, the AIA theme and AIA text and markdown styling, so the chat
 * views can read all of them.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.theming

import androidx.compose.runtime.Composable
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme

/**
 * Everything the chat's views read: the font scale from the settings, the AIA theme, and the text and
 * markdown styling built from them.
 */
@Composable
fun ProvideAIAssistantDefaults(content: @Composable () -> Unit) {
  // Each provider wraps the next, with font scaling outermost and markdown styling innermost,
  // closest to content.
  ProvideFontScaling {
    AIATheme {
      ProvideAIAssistantTextStyling {
        ProvideAIAssistantMarkdownStyling(content = content)
      }
    }
  }
}
