package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

/**
 * Вариант размещения сущности.
 *
 * May be:
 * - Top: top positioning
 * - Bottom: bottom positioning
 */
enum class EdgePosition {
  /**
   * A `when` expression over this enum must cover both placements.
   */
  Top,
  Bottom;
}
