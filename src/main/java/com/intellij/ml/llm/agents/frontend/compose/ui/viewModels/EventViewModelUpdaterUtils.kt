package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ml.llm.agents.frontend.compose.model.ChatSessionContext
import com.intellij.ml.llm.agents.frontend.compose.model.FileChangeState
import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionId
import kotlinx.coroutines.CoroutineScope

object EventViewModelUpdaterUtils {
  /**
   * Wraps the scope and session id in a ChatSessionContext, so callers holding only these two
   * values can build file-change views for one event.
   */
  fun createFileChanges(sessionScope: CoroutineScope,
                        sessionId: ChatSessionId,
                        eventId: ChatSessionEventId,
                        fileChanges: List<FileChange>): List<FileChangeState> {
    return createFileChangeViews(
      ChatSessionContext(
        sessionScope,
        sessionId
      ),
      eventId,
      fileChanges
    )
  }
}
