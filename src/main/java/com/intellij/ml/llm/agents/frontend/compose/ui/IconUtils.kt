/*
 * Turns a Swing Icon into a Compose Painter, caching the converted image per icon so
 * recompositions reuse it until another icon is passed.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toPainter

import com.intellij.util.IconUtil

import javax.swing.Icon

@Composable
fun rememberIconPainter(icon: Icon): Painter {
  return remember(icon) {
    IconUtil.toBufferedImage(icon, false).toPainter()
  }
}
