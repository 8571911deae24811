/*
 * Builds slim button styles for step cards from one shared set of metrics.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.ui.component.styling.ButtonMetrics
import org.jetbrains.jewel.ui.component.styling.ButtonStyle

/**
 * Buttons of the step cards: lower and narrower than the IDE's defaults.
 */
fun readSlimDefaultButtonStyle(): ButtonStyle = ButtonStyle(slimButtonMetrics)

/**
 * This currently gets the same metrics as the default style.
 */
fun readSlimOutlinedButtonStyle(): ButtonStyle = ButtonStyle(slimButtonMetrics)

/**
 * The button is at least 48dp wide and 24dp tall, with 10dp horizontal and 2dp vertical padding.
 */
private val slimButtonMetrics = ButtonMetrics(minSize = DpSize(48.dp, 24.dp), contentPadding = PaddingValues(horizontal = 10.dp, vertical = 2.dp))
