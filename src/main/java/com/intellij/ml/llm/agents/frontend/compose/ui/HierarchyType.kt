/*
 * Styling markers; ForceColor members make getForcedOrDefaultColor return the provided content
 * color.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui

sealed interface HierarchyType {
  object Default : HierarchyType

  sealed interface ForceColor : HierarchyType

  object BackgroundProcessing : HierarchyType, ForceColor
}
