/*
 * Carries a font scale factor down the composition: ProvideFontScaling sets it for a subtree, and
 * AIAContentFontScaling.current reads the nearest provided value.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * A utility object for access of 'content font scaling' feature.
 */
object AIAContentFontScaling {
  val current: Float
    @Composable get() = LocalAIAContentFontScaling.current
}

/**
 * Defaults to 1f, meaning no scaling, when no ProvideFontScaling encloses the reader.
 */
internal val LocalAIAContentFontScaling = staticCompositionLocalOf { 1f }

@Composable
fun ProvideFontScaling(
  scale: Float,
  content: @Composable () -> Unit
) {
  CompositionLocalProvider(LocalAIAContentFontScaling provides scale, content = content)
}
