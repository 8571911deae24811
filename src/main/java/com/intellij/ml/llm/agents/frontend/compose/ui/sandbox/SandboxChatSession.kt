package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.runtime.internal.StabilityInferred
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatSessionViewModel
import com.intellij.ml.llm.chat.shared.ChatSessionNotificationType
import kotlinx.coroutines.channels.Channel

/**
 * Хранит данные для sandbox чата.
 */
@StabilityInferred(parameters = 0)
data class SandboxChatSession(
  val model: ChatSessionViewModel,
  val notifications: Channel<ChatSessionNotificationType>,
)
