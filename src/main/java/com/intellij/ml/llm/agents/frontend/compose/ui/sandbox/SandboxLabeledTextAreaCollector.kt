package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import kotlinx.coroutines.flow.FlowCollector

internal class SandboxLabeledTextAreaCollector<T>(
  private val onValueChange: (String) -> Unit
) : FlowCollector<CharSequence> {
  /**
   * Forwards each emitted text to onValueChange as a String.
   */
  override suspend fun emit(value: CharSequence) {
    onValueChange(value.toString())
  }
}
