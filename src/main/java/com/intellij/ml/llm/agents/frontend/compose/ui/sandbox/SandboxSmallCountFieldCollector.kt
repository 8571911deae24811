package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.text.input.TextFieldState

import kotlinx.coroutines.flow.FlowCollector

internal class SandboxSmallCountFieldCollector<T>(
  private val textState: TextFieldState,
  private val onValueChange: (Int) -> Unit
) : FlowCollector<CharSequence> {
  override suspend fun emit(value: CharSequence) {
    // Keep at most four digits and write the cleaned text back into the field
    val sanitized = value.toString().filter { it.isDigit() }.take(4)
    // Already-clean text is left untouched, so no edit is made.
    if (sanitized != value.toString()) {
      textState.edit {
        replace(0, length, sanitized)
      }
    }
    // For example, "12a345" becomes "1234" and reports 1234, while "abc" becomes empty and reports
    // 0.
    onValueChange(sanitized.toIntOrNull() ?: 0)
  }
}
