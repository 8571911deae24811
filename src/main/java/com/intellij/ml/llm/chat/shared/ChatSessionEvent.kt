/*
 * Defines the serializable events of a chat session stream. Message events carry an id that later
 * events reuse to replace a message or block, while plan, rollback, response and status events act
 * on the session as a whole. A block event wraps a MessageBlockUpdatedEvent together with the
 * agent that sent it.
 */
package com.intellij.ml.llm.chat.shared

import com.intellij.ide.ui.icons.IconId
import com.intellij.ml.llm.aui.events.api.AgentPlanUpdatedEvent
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import kotlinx.serialization.Serializable

/**
 * What the backend streams for one chat session, in order.
 */
@Serializable
sealed interface ChatSessionEvent

/** An event that becomes (part of) a message in the chat; its id ties later updates to it. */
@Serializable
sealed interface ChatSessionMessageEvent : ChatSessionEvent {
  val id: ChatSessionEventId
}

/**
 * Another block event under the same id replaces the earlier block, even when the block type
 * differs; the tests turn a tool block into markdown this way.
 */
@Serializable
data class ChatSessionMessageBlockEvent(
  override val id: ChatSessionEventId,
  val agentId: ChatSessionAgentId,
  val event: MessageBlockUpdatedEvent,
) : ChatSessionMessageEvent

@Serializable
data class ChatSessionUserPromptEvent(
  override val id: ChatSessionEventId,
  val prompt: String,
  val attachments: List<ChatSessionUserPromptAttachment> = emptyList(),
  val agentId: ChatSessionAgentId,
) : ChatSessionMessageEvent

@Serializable
data class ChatSessionFailureEvent(override val id: ChatSessionEventId, val message: String) : ChatSessionMessageEvent

@Serializable
data class ChatSessionPlanUpdatedEvent(val event: AgentPlanUpdatedEvent, val agentId: ChatSessionAgentId) : ChatSessionEvent

/** The events from [from] to [to], both included, were rolled back. */
@Serializable
data class ChatSessionRollbackEvents(val from: ChatSessionEventId, val to: ChatSessionEventId) : ChatSessionEvent

/** The agent received the user's response to what it asked. */
@Serializable
data object ChatSessionResponseReceived : ChatSessionEvent

/** A custom status line; null clears it. */
@Serializable
data class ChatSessionAgentStatusChanged(val status: String?) : ChatSessionEvent

/**
 * Drives the status line; the tests expect Thinking to show as "Thinking...".
 */
@Serializable
data class ChatSessionAgentStateChanged(val state: AgentState) : ChatSessionEvent

@Serializable
data class ChatSessionUserPromptAttachment(val name: String, val icon: IconId, val hint: String? = null, val url: String? = null)
