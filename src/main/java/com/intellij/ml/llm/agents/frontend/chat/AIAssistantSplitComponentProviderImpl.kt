/*
 * Supplies the split-editor component for a ChatSessionId. It returns an empty Wrapper at once,
 * then fills it from a coroutine on the UI dispatcher with a ChatSessionViewModel fed by an
 * RpcAgentEventsProvider for the same id. The view model receives the caller's scope.
 */
package com.intellij.ml.llm.agents.frontend.chat

import com.intellij.ml.llm.agents.frontend.compose.model.RpcAgentEventsProvider
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatSessionViewModel
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.ml.llm.chat.shared.getAIAssistantChatSplitComponentBinding
import com.intellij.openapi.application.UI
import com.intellij.openapi.project.Project
import com.intellij.ui.components.panels.Wrapper
import com.intellij.ui.split.SplitComponentBinding
import com.intellij.ui.split.SplitComponentProvider

import javax.swing.JComponent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AIAssistantSplitComponentProviderImpl : SplitComponentProvider<ChatSessionId> {
  override val binding: SplitComponentBinding<ChatSessionId> = getAIAssistantChatSplitComponentBinding()

  override fun createComponent(project: Project, scope: CoroutineScope, modelId: ChatSessionId): JComponent {
    val wrapper = Wrapper()
    // The wrapper is returned before its content exists. If the scope is cancelled before this
    // block runs, the wrapper stays empty.
    scope.launch(Dispatchers.UI) {
      val chatSessionViewModel = ChatSessionViewModel(
        project = project,
        cs = scope,
        chatSessionId = modelId,
        eventsProvider = RpcAgentEventsProvider(modelId)
      )
      wrapper.setContent(createChatMessagesView(project, chatSessionViewModel))
    }
    return wrapper
  }
}
