/*
 * Holds a chat session event id together with whether that event is reverted.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

import com.intellij.ml.llm.chat.shared.ChatSessionEventId

data class EventContext(
  val eventId: ChatSessionEventId,
  val isReverted: Boolean,
)
