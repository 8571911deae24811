/*
 * Turns a stream of chat session events into an ordered list of message view models and publishes
 * it as a StateFlow. updateViewModels dispatches on the event type. Message events go through
 * getUpdatedViewModels, which either updates the view model already mapped to the event id or
 * appends a new one. Rollback events flag mapped view models as reverted, and response events
 * finalize the latest prompt and agent message. An id map, a reverted map and a failure-id set are
 * kept in step with the list, and stale entries are pruned only when a new user prompt arrives.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ide.ui.icons.icon
import com.intellij.ml.llm.agents.frontend.compose.model.Attachment
import com.intellij.ml.llm.agents.frontend.compose.model.ChatSessionContext
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.urlToVirtualFile
import com.intellij.ml.llm.chat.shared.ChatSessionAgent
import com.intellij.ml.llm.chat.shared.ChatSessionAgentStateChanged
import com.intellij.ml.llm.chat.shared.ChatSessionAgentStatusChanged
import com.intellij.ml.llm.chat.shared.ChatSessionEvent
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionFailureEvent
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.ml.llm.chat.shared.ChatSessionMessageBlockEvent
import com.intellij.ml.llm.chat.shared.ChatSessionMessageEvent
import com.intellij.ml.llm.chat.shared.ChatSessionPlanUpdatedEvent
import com.intellij.ml.llm.chat.shared.ChatSessionResponseReceived
import com.intellij.ml.llm.chat.shared.ChatSessionRollbackEvents
import com.intellij.ml.llm.chat.shared.ChatSessionUserPromptEvent
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantChatSessionApi
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ChatMessageUpdatesManager(
    private val viewModelsParentScope: CoroutineScope,
    private val chatSessionContext: ChatSessionContext,
    private val availableAgents: StateFlow<List<ChatSessionAgent>?>,
) {
  /**
   * Backing list. A new persistent list is published only when a view model is added or removed;
   * updates made inside an existing view model leave the list instance unchanged.
   */
  private val _messageViewModels: MutableStateFlow<PersistentList<ChatMessageViewModel>> =
    MutableStateFlow(persistentListOf())

  val messageViewModels: StateFlow<PersistentList<ChatMessageViewModel>> =
    _messageViewModels.asStateFlow()

  /**
   * Maps each event id to the view model it created or updated. Several ids can point at one view
   * model, for example block events that continue a single agent message.
   */
  private val messageViewModelByEventId: MutableMap<ChatSessionEventId, ChatMessageViewModel> =
    mutableMapOf()

  /**
   * Reverted view models stay in the list, flagged through updateReverted, until the next prompt
   * filters them out. Only the last id seen per view model is kept here.
   */
  private val revertedViewModelToEventId:
      MutableMap<ChatMessageViewModel, ChatSessionEventId> =
    mutableMapOf()

  /**
   * Ids of failure events, so their map entries can be dropped together with the failure view
   * models.
   */
  private val failureMessageEventIds = mutableSetOf<ChatSessionEventId>()

  fun updateViewModels(project: Project, chatSessionEvent: ChatSessionEvent) {
    when (chatSessionEvent) {
      is ChatSessionMessageEvent -> {
        _messageViewModels.update { viewModels ->
          getUpdatedViewModels(
            viewModels,
            project,
            chatSessionEvent,
            viewModelsParentScope,
            chatSessionContext.sessionId,
          )
        }
      }
      // "to" is inclusive
      is ChatSessionRollbackEvents ->
        for (eventIdInt in chatSessionEvent.from.id..chatSessionEvent.to.id) {
          // Ids with no mapped view model are skipped. Example: with from=3 and to=5, if ids 4 and
          // 5 both map to one agent message, it is flagged twice and this map ends up holding id 5
          // for it.
          messageViewModelByEventId[ChatSessionEventId(eventIdInt)]?.let { viewModel ->
            viewModel.updateReverted(true)
            revertedViewModelToEventId[viewModel] = ChatSessionEventId(eventIdInt)
          }
        }
      is ChatSessionResponseReceived -> {
        // Only the most recent prompt is marked as responded, and nothing happens when the list
        // has no prompt.
        _messageViewModels.value
          .lastOrNull { it is ChatMessageViewModel.PromptViewModel }
          ?.let { it as ChatMessageViewModel.PromptViewModel }
          ?.markAsResponded()
        // Clears the menu items on every block of the latest agent message.
        _messageViewModels.value
          .lastOrNull { it is ChatMessageViewModel.AgentMessageViewModel }
          ?.let { it as ChatMessageViewModel.AgentMessageViewModel }
          ?.blocks
          ?.value
          ?.forEach { chatMessageBlockViewModel ->
            chatMessageBlockViewModel.clearMenuItems()
          }
      }
      is ChatSessionPlanUpdatedEvent -> {}
      is ChatSessionAgentStatusChanged -> {}
      is ChatSessionAgentStateChanged -> {}
    }
  }

  /**
   * Returns the list to publish. When an existing view model is updated in place, the same
   * instance comes back; when a view model is appended, a new list comes back. In both cases the
   * event id mapping is recorded as a side effect.
   */
  private fun getUpdatedViewModels(
    messageViewModels: PersistentList<ChatMessageViewModel>,
    project: Project,
    event: ChatSessionMessageEvent,
    viewModelsParentScope: CoroutineScope,
    chatSessionId: ChatSessionId,
  ): PersistentList<ChatMessageViewModel> {
    // The id lookup wins. Otherwise, a block event attaches to the last item only if that item is
    // an agent message, so after a failure message it creates a new agent message instead.
    val viewModelToBeUpdated =
      messageViewModelByEventId[event.id] ?: (messageViewModels.lastOrNull()?.takeIf {
        // A block event with an unknown id continues the last agent message
        event is ChatSessionMessageBlockEvent && it is ChatMessageViewModel.AgentMessageViewModel
      })

    // If the mapped view model's kind does not match the event, the list is returned unchanged.
    // Only the agent branch logs a warning; the prompt and failure branches ignore the mismatch
    // silently.
    return when (val prevViewModel = viewModelToBeUpdated) {
      is ChatMessageViewModel.AgentMessageViewModel -> {
        when (event) {
          is ChatSessionMessageBlockEvent -> {
            prevViewModel.updateMessageBlocks(event)
            // Remembers the id so later block events with this id go straight to this view model
            // instead of relying on the last-item fallback.
            messageViewModelByEventId[event.id] = prevViewModel
          }
          else -> {
            Logger.getInstance(ChatMessageUpdatesManager::class.java)
              .warn(
                "Update of ${prevViewModel::class.simpleName} by ${event::class.simpleName} is not accounted for"
              )
          }
        }
        messageViewModels
      }
      is ChatMessageViewModel.PromptViewModel -> {
        when (event) {
          is ChatSessionUserPromptEvent -> {
            prevViewModel.updatePrompt(event)
            messageViewModelByEventId[event.id] = prevViewModel
          }
          else -> {}
        }
        messageViewModels
      }
      is ChatMessageViewModel.FailureMessageViewModel -> {
        when (event) {
          is ChatSessionFailureEvent -> {
            prevViewModel.updateMessage(event)
            messageViewModelByEventId[event.id] = prevViewModel
            // Recorded so that the mapping is removed when the next prompt drops the failure
            // messages.
            failureMessageEventIds += event.id
          }
          else -> {}
        }
        messageViewModels
      }
      // Nothing is mapped yet, so a view model of the event's kind is created. The agent is
      // resolved by a unique id match and becomes null if the agent list is not loaded or matches
      // zero or several entries.
      null -> {
        when (event) {
          is ChatSessionMessageBlockEvent -> {
            messageViewModels.addRemembering(
              event.id,
              ChatMessageViewModel.AgentMessageViewModel(
                viewModelsParentScope,
                chatSessionId,
                availableAgents.value?.singleOrNull { it.id == event.agentId },
              ).apply { updateMessageBlocks(event) },
            )
          }
          is ChatSessionUserPromptEvent -> {
            // The rollback lambda captures this prompt's event id, so triggering it rolls back to
            // this prompt.
            val promptViewModel =
              ChatMessageViewModel.PromptViewModel(
                chatSessionId,
                initialPrompt = event.prompt,
                rollbackAction = { rollbackAction(chatSessionId, event.id) },
                initialAttachments =
                  event.attachments.map {
                    Attachment(
                      name = it.name,
                      icon = it.icon.icon(),
                      hint = it.hint,
                      file = urlToVirtualFile(it.url),
                    )
                  },
                onAttachmentClick = openAttachmentAction(project),
              )
            // Reverted and failure messages are dropped before the new prompt is added
            val messagesWithoutFailure =
              messageViewModels.removeRevertedMessages().removeFailureMessages()
            // Each prompt is followed by an empty agent message with no id. The first block event
            // with an unknown id then finds it as the last item and fills it.
            messagesWithoutFailure
                .toMutableList()
                .addRemembering(event.id, promptViewModel)
                .addRemembering(
                  null,
                  ChatMessageViewModel.AgentMessageViewModel(
                    viewModelsParentScope,
                    chatSessionId,
                    availableAgents.value?.singleOrNull { it.id == event.agentId },
                  ),
                )
                .toPersistentList()
          }
          is ChatSessionFailureEvent -> {
            failureMessageEventIds += event.id
            // Appended after whatever the last item is, and mapped by id so a repeated failure
            // event updates it in place.
            messageViewModels.addRemembering(
              event.id,
              ChatMessageViewModel.FailureMessageViewModel(chatSessionId, event.message),
            )
          }
        }
      }
    }
  }

  /**
   * Runs only when a new prompt arrives. It removes the reverted view models and every id that
   * points at them, then clears the set so each revert is applied once.
   */
  private fun List<ChatMessageViewModel>.removeRevertedMessages() =
    this.filterNot { it in revertedViewModelToEventId }
      .also {
        // Removing by value drops every id that points at a reverted view model, including ids the
        // reverted map did not keep.
        messageViewModelByEventId.values.removeAll { it in revertedViewModelToEventId }
        revertedViewModelToEventId.clear()
      }

  private fun List<ChatMessageViewModel>.removeFailureMessages() =
    this.filterNot { it is ChatMessageViewModel.FailureMessageViewModel }
      .also {
        failureMessageEventIds.forEach { eventId -> messageViewModelByEventId.remove(eventId) }
        failureMessageEventIds.clear()
      }

  /**
   * Returns a new persistent list. A null eventId appends without creating any mapping.
   */
  private fun PersistentList<ChatMessageViewModel>.addRemembering(
    eventId: ChatSessionEventId?,
    messageViewModel: ChatMessageViewModel,
  ): PersistentList<ChatMessageViewModel> =
    add(messageViewModel).also {
      eventId?.let { messageViewModelByEventId[it] = messageViewModel }
    }

  /**
   * Adds in place and returns the same list so the prompt and agent message calls can be chained.
   */
  private fun MutableList<ChatMessageViewModel>.addRemembering(
    eventId: ChatSessionEventId?,
    messageViewModel: ChatMessageViewModel,
  ): MutableList<ChatMessageViewModel> =
    apply {
      add(messageViewModel)
      eventId?.let { messageViewModelByEventId[it] = messageViewModel }
    }

  private fun rollbackAction(chatSessionId: ChatSessionId, eventId: ChatSessionEventId) {
    // Launched in the parent scope so the caller returns immediately. The rollback result is not
    // used here.
    viewModelsParentScope.launch {
      val chatSessionApi = AIAssistantChatSessionApi.getInstance()
      chatSessionApi.rollbackResult(chatSessionId, eventId)
    }
  }

  /**
   * Opens and focuses the attachment's file. Nothing happens if the URL did not resolve to a file
   * or the file is no longer valid.
   */
  private fun openAttachmentAction(project: Project): (Attachment) -> Unit =
    { attachment ->
      attachment.file?.let { file ->
        if (file.isValid) {
          FileEditorManager.getInstance(project).openFile(file, true)
        }
      }
    }
}
