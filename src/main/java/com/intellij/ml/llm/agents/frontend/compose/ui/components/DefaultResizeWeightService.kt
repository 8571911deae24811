/*
 * Assigns each item a WeightSpec by its runtime type, and only TextItemData is marked resizable.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

internal object DefaultResizeWeightService : ResizeWeightService {
  
  override fun weightOf(data: Any): WeightSpec =
    when(data) {
      is TextItemData -> WeightSpec(resizable = true, weight = 100)
      is ActionsBarItemData -> WeightSpec(resizable = false, weight = 10)
      else -> WeightSpec(false, weight = 50)
    }
}
