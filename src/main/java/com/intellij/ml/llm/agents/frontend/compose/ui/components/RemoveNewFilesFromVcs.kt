/*
 * Asks each file's actions to remove it from VCS, and the callback then marks it uncommitted.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FileChangeViewModel

suspend fun removeNewFilesFromVcs(files: List<FileChangeViewModel>) {
  // Unlike committing, files that are already uncommitted are not skipped, and files with null
  // actions are passed over.
  files.forEach { file ->
    file.fileManipulationActions?.onRemoveFromVCS(removeCallback = {
      file.updateCommitted(committed = false)
    })
  }
}
