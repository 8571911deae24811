/*
 * Holds two Compose colors for a dots pattern: a default and an onboarding one.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class DotsPattern(
    val default: Color,
    val onboarding: Color,
)
