package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.runtime.Composable

/**
 * A utility object for access of 'content font scaling' feature.
 */
object AIAContentFontScaling {
  /**
   * Reads the nearest provided scale, or 1f when no ProvideFontScaling encloses the caller.
   */
  val current: Float
    @Composable get() = LocalAIAContentFontScaling.current
}
