package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantChatSessionApi

/**
 * Rollback the result of the event.
 *
 * @param chatSessionId The chat session id.
 * @param eventId The event's id.
 */
internal suspend fun rollbackAction(chatSessionId: ChatSessionId, eventId: ChatSessionEventId) {
  val api = AIAssistantChatSessionApi.getInstance()
  // The rollback is scoped to this session and event, and the caller suspends until the call
  // returns.
  api.rollbackResult(chatSessionId, eventId)
}
