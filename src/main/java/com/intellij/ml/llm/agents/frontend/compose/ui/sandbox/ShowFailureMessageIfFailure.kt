/*
 * Shows a failure message when Failure is the selected block type, by replacing the current chat
 * message view model with a failure view model built from the sandbox session id and the failure
 * text held in state.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.runtime.MutableState

import com.intellij.ml.llm.agents.frontend.compose.model.ChatSessionContext
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatMessageViewModel

internal fun showFailureMessageIfFailure(
  selectedType: MutableState<AgentMessageBlockType>,
  sandboxChatSessionContext: ChatSessionContext,
  failureMessage: MutableState<String>,
  currentChatMessageViewModel: MutableState<ChatMessageViewModel?>
) {
  // For any other block type the current view model keeps its value.
  if (selectedType.value == AgentMessageBlockType.Failure) {
    currentChatMessageViewModel.value =
      ChatMessageViewModel.FailureMessageViewModel(sandboxChatSessionContext.sessionId, failureMessage.value)
  }
}
