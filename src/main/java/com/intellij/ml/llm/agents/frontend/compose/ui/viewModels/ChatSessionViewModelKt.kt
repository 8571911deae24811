package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ml.llm.agents.frontend.compose.model.AgentEventsProvider
import com.intellij.ml.llm.agents.frontend.compose.model.VisibleAgentStatus
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.annotations.TestOnly

/**
 * Test-only: builds a ChatSessionViewModel and returns its message and agent-status flows, so
 * tests can observe them without any UI.
 */
@TestOnly
fun getChatMessageFlow(project: Project, cs: CoroutineScope, chatSessionId: ChatSessionId, provider: AgentEventsProvider): Pair<StateFlow<List<ChatMessageViewModel>>, StateFlow<VisibleAgentStatus>> {
  val chatSessionVm = ChatSessionViewModel(project, cs, chatSessionId, provider)
  return Pair(chatSessionVm.messageViewModels, chatSessionVm.agentStatus)
}
