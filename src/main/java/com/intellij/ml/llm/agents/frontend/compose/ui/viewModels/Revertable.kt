/*
 * Contract for items whose reverted state is observable and can be set.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import kotlinx.coroutines.flow.StateFlow

internal interface Revertable {
    val isReverted: StateFlow<Boolean>

    fun updateReverted(isReverted: Boolean)
}
