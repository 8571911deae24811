/*
 * Holds the Compose colors for added and removed lines as one immutable value.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class LineColors(
    val added: Color,
    val removed: Color,
)
