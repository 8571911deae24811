/*
 * Wraps an ordered list of action button entries as one bar item.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

data class ActionsBarItemData(
    val actions: List<ActionButtonData>
)
