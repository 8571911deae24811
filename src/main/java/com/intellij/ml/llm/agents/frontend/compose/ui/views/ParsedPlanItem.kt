package com.intellij.ml.llm.agents.frontend.compose.ui.views

/**
 * File-private value holder with equality by level and text.
 */
private data class ParsedPlanItem(
  val level: Int,
  val text: String
)
