/*
 * Locates a new file through its actions, and skips files whose actions are null.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FileChangeViewModel

suspend fun locateNewFile(file: FileChangeViewModel) {
  file.fileManipulationActions?.onLocate()
}
