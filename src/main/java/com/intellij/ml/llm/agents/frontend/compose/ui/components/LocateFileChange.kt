/*
 * Locates the changed file through its actions, and does nothing if the actions are null.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FileChangeViewModel

/**
 * Shares its body with locateNewFile.
 */
suspend fun locateFileChange(file: FileChangeViewModel) {
  file.fileManipulationActions?.onLocate()
}
