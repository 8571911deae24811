package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ml.llm.aui.events.api.AgentThoughtBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.AskRequestUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ChoiceRequestUpdatedEvent
import com.intellij.ml.llm.aui.events.api.FileChangesBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.MarkdownBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.McpBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ResultBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.TerminalBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.TestRunBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ToolBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ViewFilesBlockUpdatedEvent
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Copies the list instead of mutating it, so the StateFlow gets a new, unequal value and emits.
 * The index must already exist, or this throws IndexOutOfBoundsException.
 */
private fun MutableStateFlow<List<AgentMessageBlockViewModel<*>>>.updateWithReplaced(indexToReplace: Int, newViewModel: AgentMessageBlockViewModel<*>) {
  value = value.toMutableList().apply { this[indexToReplace] = newViewModel }
}

/**
 * Text snapshot built from the current `.value` of each flow. It does not track later changes.
 * Each agent block goes on its own line, indented by two spaces.
 */
fun ChatMessageViewModel.dump(): String = when (this) {
  is ChatMessageViewModel.AgentMessageViewModel -> buildString {
    // A missing agent prints as 'null' rather than being omitted.
    append("Agent '${agent?.name}'")
    if (isReverted.value) append(" [reverted]")
    appendLine(":")
    append(blocks.value.joinToString("\n") { "  ${it.dump()}" })
  }
  is ChatMessageViewModel.PromptViewModel -> buildString {
    append("User")
    if (isReverted.value) append(" [reverted]")
    append(": '${prompt.value}'")
    // The parenthesised attachment list appears only when there is at least one attachment.
    if (attachments.value.isNotEmpty()) {
      append(" (${attachments.value.joinToString(", ") { a -> a.name }})")
    }
  }
  is ChatMessageViewModel.FailureMessageViewModel -> buildString {
    append("Failure")
    if (isReverted.value) append(" [reverted]")
    append(": $message")
  }
}

private fun createBlockViewModel(
  initialState: MessageBlockUpdatedEvent,
  eventId: ChatSessionEventId,
  coroutineScope: CoroutineScope,
  chatSessionId: ChatSessionId
): AgentMessageBlockViewModel<*> {
  // This `when` has no else branch and is used as a value, so it must cover every subtype. Adding
  // a new block event type stops compilation until a branch is added here.
  return when (val it = initialState) {
    is FileChangesBlockUpdatedEvent -> AgentMessageBlockViewModel.EditViewModel(eventId, it, coroutineScope, chatSessionId)
    is MarkdownBlockUpdatedEvent -> AgentMessageBlockViewModel.MarkdownViewModel(eventId, it, coroutineScope, chatSessionId)
    is McpBlockUpdatedEvent -> AgentMessageBlockViewModel.McpViewModel(eventId, it, coroutineScope, chatSessionId)
    is AskRequestUpdatedEvent -> AgentMessageBlockViewModel.QuestionViewModel(eventId, it, coroutineScope, chatSessionId)
    is ViewFilesBlockUpdatedEvent -> AgentMessageBlockViewModel.ReadFilesViewModel(eventId, it, coroutineScope, chatSessionId)
    is ResultBlockUpdatedEvent -> AgentMessageBlockViewModel.ResultViewModel(eventId, it, coroutineScope, chatSessionId)
    is TerminalBlockUpdatedEvent -> AgentMessageBlockViewModel.TerminalViewModel(eventId, it, coroutineScope, chatSessionId)
    is TestRunBlockUpdatedEvent -> AgentMessageBlockViewModel.TestViewModel(eventId, it, coroutineScope, chatSessionId)
    is ToolBlockUpdatedEvent -> AgentMessageBlockViewModel.ToolViewModel(eventId, it, coroutineScope, chatSessionId)
    is ChoiceRequestUpdatedEvent -> AgentMessageBlockViewModel.ChoiceRequestViewModel(eventId, it, coroutineScope, chatSessionId)
    is AgentThoughtBlockUpdatedEvent -> AgentMessageBlockViewModel.ThinkingViewModel(eventId, it, coroutineScope, chatSessionId)
  }
}
