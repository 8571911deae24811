package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantNavigationApi

/**
 * Open the markdown in the editor.
 *
 * @param chatSessionId The chat session id.
 * @param title The title of the document.
 * @param content The content of the document.
 */
internal suspend fun openInEditorMd(
  chatSessionId: ChatSessionId,
  title: String,
  content: String
) {
  // The navigation API is fetched on each call. Title and content are passed on unchanged.
  val api = AIAssistantNavigationApi.getInstance()
  api.openInEditorMd(chatSessionId, title, content)
}
