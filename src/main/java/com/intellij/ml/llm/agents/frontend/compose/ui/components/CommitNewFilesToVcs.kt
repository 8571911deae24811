package com.intellij.ml.llm.agents.frontend.compose.ui.components

import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FileChangeViewModel

suspend fun commitNewFilesToVcs(files: List<FileChangeViewModel>) {
  files.forEach { file ->
    // Only files that are not yet committed are added to VCS
    if (!file.isCommitted.value) {
      // Files without actions stay uncommitted, so a later call tries them again.
      file.fileManipulationActions?.onCommitToVCS(addCallback = {
        file.updateCommitted(committed = true)
      })
    }
  }
}
