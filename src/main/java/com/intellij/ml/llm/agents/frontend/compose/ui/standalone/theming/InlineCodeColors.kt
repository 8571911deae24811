/*
 * Wraps one Compose background color in a data class, so instances compare by value.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class InlineCodeColors(
    val background: Color,
)
