/*
 * Pairs a resizable flag with an integer weight, compared by value as a data class.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

data class WeightSpec(val resizable: Boolean, val weight: Int)
