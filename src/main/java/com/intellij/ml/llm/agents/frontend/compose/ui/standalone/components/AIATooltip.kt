/*
 * Wraps Jewel's Tooltip so that tooltips shown through this wrapper use the style returned by
 * rememberAIATooltipStyle.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components

import androidx.compose.foundation.TooltipPlacement
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Tooltip
import org.jetbrains.jewel.ui.component.styling.TooltipStyle
import org.jetbrains.jewel.ui.theme.tooltipStyle

@Composable
fun AIATooltip(
  tooltip: @Composable () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  style: TooltipStyle = JewelTheme.tooltipStyle,
  tooltipPlacement: TooltipPlacement = style.metrics.placement,
  content: @Composable () -> Unit,
) {
  // The style parameter only sets the default tooltipPlacement; the tooltip itself receives this
  // remembered style instead.
  val aiaTooltipStyle = rememberAIATooltipStyle()
  Tooltip(tooltip, modifier, enabled, aiaTooltipStyle, tooltipPlacement, content)
}
