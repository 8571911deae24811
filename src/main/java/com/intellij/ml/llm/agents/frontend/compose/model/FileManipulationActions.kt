/*
 * Binds one changed file to the handlers that act on it, so a view can offer navigation, rollback
 * and VCS add or remove without holding the file itself. The VCS queries are suspend functions and
 * must be called from a coroutine.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

import com.intellij.ml.llm.aui.events.api.FileChange

/**
 * What the user can do with one changed file. Each action hands [fileChange] to its handler; the
 * callbacks run once the handler's work is done.
 */
class FileManipulationActions(
  val fileChange: FileChange,
  undoHandler: (FileChange) -> Unit,
  private val navigateHandler: (FileChange) -> Unit,
  private val rollbackHandler: (FileChange, () -> Unit) -> Unit,
  private val commitHandler: (FileChange, () -> Unit) -> Unit,
  private val uncommitHandler: (FileChange, () -> Unit) -> Unit,
  private val isFileCommittedToVcs: suspend (FileChange) -> Boolean,
  private val isFileUnderVcs: suspend (FileChange) -> Boolean,
) {
  fun onLocate() = navigateHandler(fileChange)

  /**
   * The callback is passed through untouched; the handler decides when to call it.
   */
  fun onRollback(rollbackCallback: () -> Unit) = rollbackHandler(fileChange, rollbackCallback)

  fun onCommitToVCS(addCallback: () -> Unit) = commitHandler(fileChange, addCallback)

  fun onRemoveFromVCS(removeCallback: () -> Unit) = uncommitHandler(fileChange, removeCallback)

  /**
   * Each call asks the handler again; nothing is cached.
   */
  suspend fun isCommittedToVCS(): Boolean = isFileCommittedToVcs(fileChange)

  suspend fun isUnderVCS(): Boolean = isFileUnderVcs(fileChange)
}
