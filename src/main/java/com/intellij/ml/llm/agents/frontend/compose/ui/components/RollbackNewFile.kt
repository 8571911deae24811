/*
 * Rolls back a new file the same way, and its callback marks it reverted.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FileChangeViewModel

suspend fun rollbackNewFile(file: FileChangeViewModel) {
  // With null actions, nothing is rolled back and the flag stays unchanged.
  file.fileManipulationActions?.onRollback(rollbackCallback = {
    file.updateReverted(isReverted = true)
  })
}
