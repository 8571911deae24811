/*
 * Groups the text font family with body and header sizes, which AIATheme provides to the
 * composition through AIAThemeFontsProvider.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.typography

data class AIAFonts(
  val textFont: FontFamily,
  val textSize: TextUnit = 13.sp,
  val textHeaderSize: TextUnit = 16.sp
) {
  companion object {
    /**
     * Reads the family from Jewel's regular typography and falls back to FontFamily.Default when
     * it is null.
     */
    @Composable
    fun defaultFonts(): AIAFonts = AIAFonts(JewelTheme.typography.regular.fontFamily ?: FontFamily.Default)
  }
}
