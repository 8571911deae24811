package com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.layout.LayoutCoordinates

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

/**
 * [LocalViewportBounds] holds the visible bounds of the current viewport.
 */
val LocalViewportBounds = compositionLocalOf<ViewportBounds?> { null }

/**
 * [LocalViewportCoordinates] exposes the raw [LayoutCoordinates] of the viewport.
 */
val LocalViewportCoordinates = compositionLocalOf<LayoutCoordinates?> { null }

/**
 * Null when no provider is in scope, so every reader must handle a missing scroll state.
 */
val LocalVerticalScrollState = compositionLocalOf<ScrollState?> { null }
