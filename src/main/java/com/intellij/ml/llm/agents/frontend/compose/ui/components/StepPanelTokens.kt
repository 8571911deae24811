/*
 * Bundles the colors, border width, content gap and padding that a step panel is drawn with.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * Colors default to Color.Unspecified, and sizes default to the named constants.
 */
internal data class StepPanelTokens(
    val background: Color = Color.Unspecified,
    val borderColor: Color = Color.Unspecified,
    val borderTin: Dp = BorderTin,
    val gap: Dp = StepPanelContentGap,
    val paddings: PaddingValues = StepPanelCardPadding,
)
