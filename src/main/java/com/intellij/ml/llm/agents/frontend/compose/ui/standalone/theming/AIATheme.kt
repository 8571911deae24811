package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object AIATheme {
  val colors: AIAColors
    @Composable
    @ReadOnlyComposable
    get() = AIAThemeColorsProvider.current

  val metrics: AIAMetrics
    @Composable
    @ReadOnlyComposable
    get() = AIAThemeMetricsProvider.current

  val icons: AIAIcons
    @Composable
    @ReadOnlyComposable
    get() = AIAThemeIconsProvider.current

  val fonts: AIAFonts
    @Composable
    @ReadOnlyComposable
    get() = AIAThemeFontsProvider.current
}
