/*
 * Holds one Compose color, named as a gradient color, in an immutable data class.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class PlanColors(
    val gradientColor: Color,
)
