/*
 * Groups three Compose colors for a chip, including a separate hovered background.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

data class ChipColors(
    val foreground: Color,
    val background: Color,
    val backgroundHovered: Color,
)
