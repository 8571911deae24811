/*
 * Bundles a chat session's id with the coroutine scope for that session, as a value type.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

import com.intellij.ml.llm.chat.shared.ChatSessionId

import kotlinx.coroutines.CoroutineScope

data class ChatSessionContext(val sessionScope: CoroutineScope, val sessionId: ChatSessionId)
