/*
 * Distinct id types that serialize as their bare Int or String values.
 */
package com.intellij.ml.llm.chat.shared

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class ChatSessionId(val id: Int)

@Serializable
@JvmInline
value class ChatSessionEventId(val id: Int)

@Serializable
@JvmInline
value class ChatSessionAgentId(val id: String)
