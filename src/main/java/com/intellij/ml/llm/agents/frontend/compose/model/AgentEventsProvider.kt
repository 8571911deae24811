/*
 * Supplies a chat session's live data as three separate flows: session events, the current list of
 * available agents, and notifications. A consumer collects each flow on its own.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

import com.intellij.ml.llm.chat.shared.ChatSessionAgent
import com.intellij.ml.llm.chat.shared.ChatSessionEvent
import com.intellij.ml.llm.chat.shared.ChatSessionNotification

import kotlinx.coroutines.flow.Flow

interface AgentEventsProvider {
  fun subscribeToEvents(): Flow<ChatSessionEvent>
  fun subscribeToAvailableAgents(): Flow<List<ChatSessionAgent>>
  fun subscribeToNotifications(): Flow<ChatSessionNotification>
}
