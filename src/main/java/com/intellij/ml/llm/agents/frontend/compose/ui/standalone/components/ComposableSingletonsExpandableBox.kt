package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components

import androidx.compose.runtime.Composable

import org.jetbrains.jewel.ui.component.Link

internal val ExpandableBoxToggleContent: @Composable (Boolean, Boolean, () -> Unit) -> Unit =
  { showExpandToggle, isExpanded, onToggleExpand ->
    if (showExpandToggle || isExpanded) {
      Link(if (isExpanded) "Collapse" else "Expand", onToggleExpand)
    }
  }
