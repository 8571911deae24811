/*
 * Wraps a File so the UI can open it in the editor for the chat session. openFile returns at once
 * and does the navigation in a coroutine in the session scope.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ml.llm.agents.frontend.compose.model.ChatSessionContext
import com.intellij.ml.llm.aui.events.api.File
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantNavigationApi
import kotlinx.coroutines.launch

class FileViewModel(
  private val chatSessionContext: ChatSessionContext,
  val file: File,
) {
  fun openFile() {
    chatSessionContext.sessionScope.launch {
      AIAssistantNavigationApi.getInstance().openFile(chatSessionContext.sessionId, file)
    }
  }
}
