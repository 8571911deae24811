/*
 * Selects how TextWithIcon vertically aligns its icon and text.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

enum class TextWithIconVerticalAlignment {
  Baseline,
  Center,
}
