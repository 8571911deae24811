/*
 * Couples a composable button body with a flag for whether it is shown.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.runtime.Composable

internal data class ActionButton(val isVisible: Boolean, val content: @Composable () -> Unit) {
}
