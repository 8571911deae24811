/*
 * Applies the block event held in state to the agent message view model and makes that model the
 * current one, unless Failure is the selected block type.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.runtime.MutableState

import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatMessageViewModel
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import com.intellij.ml.llm.chat.shared.ChatSessionAgentId
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionMessageBlockEvent

internal fun updateMessageBlockIfNotFailure(
  selectedType: MutableState<AgentMessageBlockType>,
  agentMessageViewModel: ChatMessageViewModel.AgentMessageViewModel,
  progressAgentId: ChatSessionAgentId,
  blockEvent: MutableState<MessageBlockUpdatedEvent>,
  currentChatMessageViewModel: MutableState<ChatMessageViewModel?>
) {
  // The counterpart of showFailureMessageIfFailure: when Failure is selected, nothing here
  // changes.
  if (selectedType.value != AgentMessageBlockType.Failure) {
    // The event is wrapped with a fixed event id of 0 and the progress agent id before it is
    // applied.
    agentMessageViewModel.updateMessageBlocks(
      ChatSessionMessageBlockEvent(
        ChatSessionEventId(0),
        progressAgentId,
        blockEvent.value
      )
    )
    // The blocks are updated before this assignment, so the new current model already holds them.
    currentChatMessageViewModel.value = agentMessageViewModel
  }
}
