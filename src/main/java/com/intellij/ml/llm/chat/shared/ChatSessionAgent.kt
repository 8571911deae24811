/*
 * Serializable agent descriptions, the agent states the chat's status line shows, and agent
 * notifications, whose enum constants travel by name.
 */
package com.intellij.ml.llm.chat.shared

import com.intellij.ide.ui.icons.IconId
import kotlinx.serialization.Serializable

@Serializable
data class ChatSessionAgent(val id: ChatSessionAgentId, val name: String, val iconId: IconId? = null)

@Serializable
enum class AgentState { Initializing, Thinking, Idle }

@Serializable
data class ChatSessionNotification(val agentId: ChatSessionAgentId, val type: ChatSessionNotificationType)

@Serializable
enum class ChatSessionNotificationType { TaskFinished, RequireHumanAttention }
