/*
 * Holds the view models for chat entries: user prompts, agent messages built from streamed block
 * events, and failures, each exposing its state as StateFlows plus a shared reverted flag. Block
 * events reach an agent message through updateMessageBlocks, which appends a new block view model,
 * updates a matching one in place, or replaces it when the event type changes, using
 * createBlockViewModel to build new ones. A derived flow regroups the block list whenever it is
 * replaced, and reverting an agent message passes the flag on to its revertable blocks. dump
 * renders any entry as plain text.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ide.ui.icons.icon
import com.intellij.ml.llm.agents.frontend.compose.model.Attachment
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.urlToVirtualFile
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
import com.intellij.ml.llm.chat.shared.ChatSessionAgent
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionFailureEvent
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.ml.llm.chat.shared.ChatSessionMessageBlockEvent
import com.intellij.ml.llm.chat.shared.ChatSessionUserPromptEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Common base for the three entry kinds, owning the reverted flag that every entry exposes through
 * Revertable.
 */
sealed class ChatMessageViewModel : Revertable {
  private val _isReverted = MutableStateFlow(false)
  override val isReverted: StateFlow<Boolean> = _isReverted.asStateFlow()

  override fun updateReverted(isReverted: Boolean) {
    _isReverted.value = isReverted
  }


  /**
   * Shows the initial prompt and attachments until updatePrompt replaces them. hasResponse starts
   * false and only markAsResponded changes it, to true.
   */
  class PromptViewModel(
    val chatSessionId: ChatSessionId,
    initialPrompt: String,
    val rollbackAction: () -> Unit,
    initialAttachments: List<Attachment> = emptyList(),
    val onAttachmentClick: (Attachment) -> Unit
  ) : ChatMessageViewModel() {
    private val _prompt = MutableStateFlow(initialPrompt)
    val prompt: StateFlow<String> = _prompt.asStateFlow()

    private val _attachments = MutableStateFlow(initialAttachments)
    val attachments: StateFlow<List<Attachment>> = _attachments.asStateFlow()

    private val _hasResponse = MutableStateFlow(false)
    val hasResponse: StateFlow<Boolean> = _hasResponse.asStateFlow()

    /**
     * Replaces prompt and attachments wholesale, so an event without attachments clears the list.
     * Each URL is resolved through urlToVirtualFile.
     */
    fun updatePrompt(event: ChatSessionUserPromptEvent) {
      _prompt.value = event.prompt
      _attachments.value = event.attachments.map {
        Attachment(it.name, it.icon.icon(), it.hint, urlToVirtualFile(it.url))
      }
    }

    fun markAsResponded() {
      _hasResponse.value = true
    }
  }

  /**
   * The coroutine scope keeps the grouped-blocks flow collecting and is handed to every block view
   * model this message creates.
   */
  class AgentMessageViewModel(
    private val coroutineScope: CoroutineScope,
    val chatSessionId: ChatSessionId,
    val agent: ChatSessionAgent? = null
  ) : ChatMessageViewModel() {

    private val _blocks = MutableStateFlow<List<AgentMessageBlockViewModel<*>>>(emptyList())
    val blocks: StateFlow<List<AgentMessageBlockViewModel<*>>> = _blocks.asStateFlow()

    // Consecutive blocks sharing the same isProcessingBlock value form one group.
    val blocksGroupedByIsProcessingBlock: StateFlow<List<List<AgentMessageBlockViewModel<*>>>> =
      _blocks.map { blocks ->
        if (blocks.isEmpty()) {
          return@map emptyList()
        }

        val groups = mutableListOf<List<AgentMessageBlockViewModel<*>>>()
        var startIndex = 0
        var currentGroupIsProcessingBlock = blocks[0].isProcessingBlock

        // Runs to blocks.size inclusive so the last group is flushed at i == size. Example: flags
        // [T, T, F, T] close groups at i=2, 3 and 4, giving [[b0, b1], [b2], [b3]].
        for (i in 1..blocks.size) {
          if (i == blocks.size || blocks[i].isProcessingBlock != currentGroupIsProcessingBlock) {
            // Add the current group to the list
            groups.add(blocks.subList(startIndex, i))
            if (i < blocks.size) {
              // Start a new group
              startIndex = i
              currentGroupIsProcessingBlock = blocks[i].isProcessingBlock
            }
          }
        }

        groups
      }.stateIn(coroutineScope, SharingStarted.Eagerly, emptyList())


    fun updateMessageBlocks(event: ChatSessionMessageBlockEvent) {
      // When no block has this event id, the index is -1 and getOrNull returns null, which routes
      // to the append branch.
      val existingBlockViewModelIndex = _blocks.value.indexOfLast { it.eventId == event.id }
      val existingBlockViewModel = _blocks.value.getOrNull(existingBlockViewModelIndex)
      val blockUpdateEvent = event.event
      if (existingBlockViewModel == null) {
        // A blank thought with no existing block is dropped, so no empty thinking block appears; a
        // later event with the same id still creates it.
        if (blockUpdateEvent is AgentThoughtBlockUpdatedEvent && blockUpdateEvent.text.isBlank()) {
          return
        }
        (_blocks.value.lastOrNull() as? AgentMessageBlockViewModel.ThinkingViewModel)?.finishThinking()
        _blocks.value = _blocks.value + createBlockViewModel(blockUpdateEvent, event.id, coroutineScope, chatSessionId)
      } else if (existingBlockViewModel.updateEventClass == blockUpdateEvent::class) {
        existingBlockViewModel.update(blockUpdateEvent)
      } else {
        // A different event class for the same id gets a fresh view model at the same index,
        // keeping the block's position.
        _blocks.updateWithReplaced(existingBlockViewModelIndex, createBlockViewModel(blockUpdateEvent, event.id, coroutineScope, chatSessionId))
      }
    }

    /**
     * Besides its own flag, pushes the value to each block currently in the list that implements
     * Revertable.
     */
    override fun updateReverted(isReverted: Boolean) {
      super.updateReverted(isReverted)
      _blocks.value.filterIsInstance<Revertable>().forEach {
        it.updateReverted(isReverted)
      }
    }
  }

  class FailureMessageViewModel(
    val chatSessionId: ChatSessionId,
    initialMessage: String
  ) : ChatMessageViewModel() {
    private val _message = MutableStateFlow(initialMessage)
    val message: StateFlow<String> = _message.asStateFlow()

    /**
     * Replaces the whole failure text with the event's message.
     */
    fun updateMessage(event: ChatSessionFailureEvent) {
      this._message.value = event.message
    }
  }


}

/**
 * Copies into a new list before assigning, because mutating the current list in place would leave
 * the StateFlow value equal and emit nothing.
 */
private fun MutableStateFlow<List<AgentMessageBlockViewModel<*>>>.updateWithReplaced(indexToReplace: Int, newViewModel: AgentMessageBlockViewModel<*>) {
  value = value.toMutableList().apply { this[indexToReplace] = newViewModel }
}

/**
 * Example agent output: "Agent 'x' [reverted]:" then each block's dump on its own line indented by
 * two spaces; a null agent prints as 'null'. A prompt looks like "User: 'hi' (a.txt, b.kt)".
 */
fun ChatMessageViewModel.dump(): String = when (this) {
  is ChatMessageViewModel.AgentMessageViewModel -> buildString {
    append("Agent '${agent?.name}'")
    if (isReverted.value) append(" [reverted]")
    appendLine(":")
    append(blocks.value.joinToString("\n") { "  ${it.dump()}" })
  }
  is ChatMessageViewModel.PromptViewModel -> buildString {
    append("User")
    if (isReverted.value) append(" [reverted]")
    append(": '${prompt.value}'")
    if (attachments.value.isNotEmpty()) {
      append(" (${attachments.value.joinToString(", ") { a -> a.name }})")
    }
  }
  is ChatMessageViewModel.FailureMessageViewModel -> buildString {
    append("Failure")
    if (isReverted.value) append(" [reverted]")
    append(": ${message.value}")
  }
}

/**
 * The when has no else branch, so adding a MessageBlockUpdatedEvent subtype requires adding its
 * view model mapping here.
 */
private fun createBlockViewModel(
  initialState: MessageBlockUpdatedEvent,
  eventId: ChatSessionEventId,
  coroutineScope: CoroutineScope,
  chatSessionId: ChatSessionId
): AgentMessageBlockViewModel<*> {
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
