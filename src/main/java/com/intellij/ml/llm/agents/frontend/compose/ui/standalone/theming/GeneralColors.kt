/*
 * Bundles nine Compose colors: two backgrounds, several foregrounds, test fail and success colors,
 * and a divider.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

/**
 * copy can build a variant that overrides single colors and keeps the rest.
 */
data class GeneralColors(
    val background: Color,
    val primaryForeground: Color,
    val defaultForeground: Color,
    val inactiveForeground: Color,
    val testFail: Color,
    val failureForeground: Color,
    val testSuccess: Color,
    val dividerColor: Color,
    val promptMessageBackground: Color,
)
