@file:JvmName("ViewportBoundsKt")

package com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.layout.LayoutCoordinates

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
