/*
 * Pairs a background and foreground Compose color; as a data class it compares by value.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class FileColors(
    val background: Color,
    val foreground: Color,
)
