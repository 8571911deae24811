/*
 * Rolls back a changed file through its actions, and the callback marks it reverted.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FileChangeViewModel

suspend fun rollbackFileChange(file: FileChangeViewModel) {
  // The reverted flag changes only if the actions invoke this callback.
  file.fileManipulationActions?.onRollback(rollbackCallback = {
    file.updateReverted(isReverted = true)
  })
}
