/*
 * Exposes the current font scale factor as an observable StateFlow.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import kotlinx.coroutines.flow.StateFlow

interface FontScaleViewModel {
  val fontScaling: StateFlow<Float>
}
