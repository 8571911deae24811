/*
 * Bundles a button's label, click callback and test tag, which defaults to "CardButton".
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

data class ButtonItem(
  val label: String,
  val onClick: () -> Unit,
  val testTag: String = "CardButton"
)
