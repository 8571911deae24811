/*
 * Gives the wrapped content a text style built from the Jewel default style. The text takes the
 * prompt area's block text color, and its font size is multiplied by the current content font
 * scale.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.theming

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember

import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIAContentFontScaling
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme

import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalTextStyle

@Composable
fun ProvideAIAssistantTextStyling(content: @Composable () -> Unit) {
  val defaultTextStyle = JewelTheme.defaultTextStyle
  val scale = AIAContentFontScaling.current
  val colors = AIATheme.colors
  val instanceUuid = JewelTheme.instanceUuid

  // The style is rebuilt only when the theme instance id, the colors or the scale change; a 13 sp
  // default at scale 1.5 becomes 19.5 sp.
  val newTextStyle = remember(instanceUuid, colors, scale) {
    defaultTextStyle.copy(
      color = colors.promptArea.blockText,
      fontSize = defaultTextStyle.fontSize * scale
    )
  }
  CompositionLocalProvider(LocalTextStyle provides newTextStyle) {
    content()
  }
}
