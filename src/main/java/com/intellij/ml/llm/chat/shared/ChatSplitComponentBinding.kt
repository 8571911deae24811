/*
 * Builds a new split-component binding, keyed by chat session id, on each call.
 */
package com.intellij.ml.llm.chat.shared

import com.intellij.ui.split.SplitComponentBinding

fun getAIAssistantChatSplitComponentBinding(): SplitComponentBinding<ChatSessionId> = SplitComponentBinding()
