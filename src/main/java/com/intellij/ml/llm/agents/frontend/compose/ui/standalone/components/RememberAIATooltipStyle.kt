/*
 * Builds a tooltip style that copies the current Jewel theme's colors and metrics but sets the
 * show delay to 100 ms.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.styling.TooltipMetrics
import org.jetbrains.jewel.ui.component.styling.TooltipStyle
import org.jetbrains.jewel.ui.theme.tooltipStyle
import kotlin.time.Duration.Companion.milliseconds

/**
 * Jewel's tooltip style with a show delay of 100 ms.
 */
@Composable
public fun rememberAIATooltipStyle(): TooltipStyle {
    val jewelTooltipStyle = JewelTheme.tooltipStyle
    // Keyed on the theme's tooltip style, so a theme switch rebuilds it with the new colors and
    // metrics; every other metric passes through unchanged, and only showDelay differs.
    return remember(jewelTooltipStyle) {
        TooltipStyle(
            colors = jewelTooltipStyle.colors,
            metrics = TooltipMetrics(
                contentPadding = jewelTooltipStyle.metrics.contentPadding,
                showDelay = 100.milliseconds,
                cornerSize = jewelTooltipStyle.metrics.cornerSize,
                borderWidth = jewelTooltipStyle.metrics.borderWidth,
                shadowSize = jewelTooltipStyle.metrics.shadowSize,
                placement = jewelTooltipStyle.metrics.placement
            )
        )
    }
}
