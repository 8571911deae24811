/*
 * Opens a diff through the VCS API without blocking the caller. showDiff returns at once, and the
 * request runs in the session scope, so it is tied to the session's lifetime.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantVcsApi
import kotlinx.coroutines.launch

internal class ShowDiffCallbackRpc(private val chatSessionContext: ChatSessionContext) : ShowDiffCallback {
  override fun showDiff(change: FileChange, editable: Boolean) {
    chatSessionContext.sessionScope.launch {
      AIAssistantVcsApi.getInstance().showDiff(chatSessionContext.sessionId, change, editable)
    }
  }
}
