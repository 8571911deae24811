/*
 * Collects the font scale view model's fontScaling flow as Compose state and passes the value to
 * the standalone ProvideFontScaling overload, which wraps the content.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.theming

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue

import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.ProvideFontScaling
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FontScaleViewModel
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FontScaleViewModelService

@Composable
fun ProvideFontScaling(
  fontScaleVm: FontScaleViewModel = FontScaleViewModelService.getInstance(),
  content: @Composable () -> Unit
) {
  // Each newly emitted scale recomposes this function, so the content gets the new value.
  val scale by fontScaleVm.fontScaling.collectAsState()

  ProvideFontScaling(scale) {
    content()
  }
}
