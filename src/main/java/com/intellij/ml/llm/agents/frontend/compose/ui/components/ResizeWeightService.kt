/*
 * Maps any data object to its WeightSpec.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

interface ResizeWeightService {
    fun weightOf(data: Any): WeightSpec
}
