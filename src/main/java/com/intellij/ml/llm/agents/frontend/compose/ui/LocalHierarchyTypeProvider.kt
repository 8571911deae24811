/*
 * Lets a subtree force one content color: ForceColorForHierarchy provides a ForceColor marker with
 * the color, and getForcedOrDefaultColor reads both back.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

import org.jetbrains.jewel.foundation.theme.LocalContentColor

val LocalHierarchyTypeProvider = compositionLocalOf<HierarchyType> { HierarchyType.Default }

@Composable
fun ForceColorForHierarchy(hierarchyType: HierarchyType.ForceColor, color: Color, content: @Composable () -> Unit) {
  CompositionLocalProvider(LocalHierarchyTypeProvider provides hierarchyType, LocalContentColor provides color) {
    content()
  }
}

@Composable
fun getForcedOrDefaultColor(defaultColor: Color): Color {
  // Without a ForceColor provider above, the local stays Default and the caller's color wins;
  // inside one, the nearest provided content color is returned.
  val forcingColor = LocalHierarchyTypeProvider.current is HierarchyType.ForceColor
  return if (forcingColor) LocalContentColor.current else defaultColor
}
