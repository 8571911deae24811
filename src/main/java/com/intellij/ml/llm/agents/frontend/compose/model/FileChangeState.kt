/*
 * Bundles a file change with its chat session, a diff callback, optional file actions and a flag
 * for counting lines added and removed.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.chat.shared.ChatSessionId

data class FileChangeState(
  val chatSessionId: ChatSessionId,
  val change: FileChange,
  val showDiffCallback: ShowDiffCallback = ShowDiffCallback.DoNothing,
  val fileManipulationActions: FileManipulationActions? = null,
  val calculateLinesAddedAndRemoved: Boolean = true,
)
