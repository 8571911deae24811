package com.intellij.ml.llm.agents.frontend.compose.ui.components.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineDispatcher
import org.jetbrains.jewel.ui.component.CircularProgressIndicator
import org.jetbrains.jewel.ui.component.styling.CircularProgressStyle

/**
 * Passes modifier, style and dispatcher straight through to Jewel's indicator.
 */
internal val jewelProgressIndicator:
        @Composable (Modifier, CircularProgressStyle, CoroutineDispatcher) -> Unit =
    { modifier, style, loadingDispatcher ->
        CircularProgressIndicator(modifier, style, loadingDispatcher)
    }

/**
 * Has the same signature as above but ignores all three arguments, so the spinner keeps its own
 * defaults.
 */
internal val junieProgressIndicator:
        @Composable (Modifier, CircularProgressStyle, CoroutineDispatcher) -> Unit =
    { _, _, _ ->
        JunieCircularProgressIndicator()
    }
