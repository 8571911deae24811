package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatSessionViewModel
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.ml.llm.chat.shared.ChatSessionNotificationType
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/**
 * Хранит данные для sandbox чата.
 */
data class SandboxChatSession(
  val model: ChatSessionViewModel,
  val notifications: Channel<ChatSessionNotificationType>,
)

/**
 * Создает тестовую сессию чата с sandbox-провайдером событий.
 *
 * @param project IntelliJ-проект, в контексте которого создается сессия.
 * @param cs Корутин-скоп для модели сессии.
 * @return Пакет из модели сессии и канала нотификаций.
 */
fun createSandboxChatSession(
  project: Project,
  cs: CoroutineScope,
): SandboxChatSession {
  // A rendezvous channel: each send suspends until a receiver takes the value.
  val notifications = Channel<ChatSessionNotificationType>()
  val provider = SandboxEventsProvider(notifications)
  // The provider and the returned session hold the same channel, so both use one stream.
  val vm = ChatSessionViewModel(project, cs, ChatSessionId(-1), provider)

  return SandboxChatSession(vm, notifications)
}
