package com.intellij.ml.llm.agents.frontend.compose.ui.views

/**
 * Value holder with equality by level and text.
 */
internal data class ParsedPlanItem(
  val level: Int,
  val text: String
)
