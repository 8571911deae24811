package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.IconButtonState
import org.jetbrains.jewel.ui.icons.AllIconsKeys

class A2ASandboxPlanChevron(private val collapsed: MutableState<Boolean>) {
  @Composable
  operator fun invoke(scope: BoxScope, state: IconButtonState) {
    // The icon shows the action available: right when collapsed, down when expanded.
    val key = if (collapsed.value) AllIconsKeys.General.ChevronRight else AllIconsKeys.General.ChevronDown
    Icon(
      key = key,
      contentDescription = if (collapsed.value) "Expand" else "Collapse",
    )
  }
}
