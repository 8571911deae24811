package com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel

import androidx.compose.runtime.Immutable

/**
 * Bounds of the visible viewport, in pixels.
 *
 * This data-class is provided through [LocalViewportBounds].
 *
 * @param leftPx    X coordinate of the viewport’s left edge.
 * @param topPx     Y coordinate of the viewport’s top edge.
 * @param rightPx   X coordinate of the viewport’s right edge.
 * @param bottomPx  Y coordinate of the viewport’s bottom edge.
 */
@Immutable
data class ViewportBounds(
    val leftPx: Float,
    val topPx: Float,
    val rightPx: Float,
    val bottomPx: Float,
)
