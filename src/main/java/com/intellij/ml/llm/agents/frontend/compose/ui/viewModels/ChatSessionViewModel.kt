/*
 * Builds a chat session's UI state from an agent events provider. Session events are shared once,
 * and agent status and the sticky plan are derived from them. A ChatMessageUpdatesManager turns
 * each event into message view models, using the available-agents list. Event processing waits for
 * that list to arrive. Notifications are shown only for agents in the current list.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ml.llm.agents.frontend.compose.model.AgentEventsProvider
import com.intellij.ml.llm.agents.frontend.compose.model.ChatSessionContext
import com.intellij.ml.llm.agents.frontend.compose.model.StickyPlanState
import com.intellij.ml.llm.agents.frontend.compose.model.VisibleAgentStatus
import com.intellij.ml.llm.agents.frontend.compose.model.convertToPlanState
import com.intellij.ml.llm.agents.frontend.compose.model.extractAgentStatusState
import com.intellij.ml.llm.agents.frontend.notifications.FrontendNotifications
import com.intellij.ml.llm.chat.shared.ChatSessionAgent
import com.intellij.ml.llm.chat.shared.ChatSessionEvent
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import org.jetbrains.annotations.TestOnly

class ChatSessionViewModel(
  project: Project,
  cs: CoroutineScope,
  chatSessionId: ChatSessionId,
  eventsProvider: AgentEventsProvider
) {
  private val chatSessionContext = ChatSessionContext(cs, chatSessionId)

  /**
   * A replay buffer of 1000 means later collectors, such as the init coroutine waiting for agents,
   * still get up to the last 1000 events emitted before they subscribed.
   */
  private val events: SharedFlow<ChatSessionEvent> = eventsProvider.subscribeToEvents()
    .shareIn(cs, SharingStarted.Eagerly, 1000)
  val agentStatus: StateFlow<VisibleAgentStatus> = events.extractAgentStatusState(cs)

  /**
   * Stays null until the provider first emits, meaning the agent list is not yet known.
   */
  val availableAgents: StateFlow<List<ChatSessionAgent>?> = eventsProvider.subscribeToAvailableAgents()
    .stateIn(cs, SharingStarted.Eagerly, null)

  private val viewModelUpdatesManager = ChatMessageUpdatesManager(cs, chatSessionContext, availableAgents)
  val messageViewModels: StateFlow<List<ChatMessageViewModel>> = viewModelUpdatesManager.messageViewModels

  val stickyPlanState: StateFlow<StickyPlanState?> = events.convertToPlanState(cs)

  init {
    // Events are processed only once the list of available agents is known
    cs.launch {
      // Suspends until the first non-null list, so events arriving earlier wait in the replay
      // buffer.
      availableAgents.first { it != null }
      events.collect { event ->
        viewModelUpdatesManager.updateViewModels(project, event)
      }
    }
    cs.launch {
      eventsProvider.subscribeToNotifications().collect { notification ->
        val agent = availableAgents.value?.singleOrNull { it.id == notification.agentId } ?: return@collect
        FrontendNotifications.getInstance().showNotification(agent, notification.type)
      }
    }
  }
}

/**
 * Returns only the message and status flows of a fresh view model built on the given scope.
 */
@TestOnly
fun getChatMessageFlow(project: Project, cs: CoroutineScope, chatSessionId: ChatSessionId, provider: AgentEventsProvider): Pair<StateFlow<List<ChatMessageViewModel>>, StateFlow<VisibleAgentStatus>> {
  val chatSessionVm = ChatSessionViewModel(project, cs, chatSessionId, provider)
  return Pair(chatSessionVm.messageViewModels, chatSessionVm.agentStatus)
}
