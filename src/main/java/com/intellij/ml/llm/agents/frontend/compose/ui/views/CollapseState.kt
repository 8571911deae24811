/*
 * A two-state marker for whether a view is expanded or collapsed.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

sealed interface CollapseState {
    object Expanded : CollapseState
    object Collapsed : CollapseState
}
