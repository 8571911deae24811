/*
 * Shows caller content in a vertically scrolling column that keeps following the end as the
 * content grows, unless the user has scrolled away. All effects share one ScrollState: some of
 * them pass the scroll value, max value and viewport height on to the callbacks, and another
 * compares each new scroll value with the last value this component asked for, to tell its own
 * scrolls apart from user scrolls. When the caller's fixed position changes, the view animates to
 * it. Autoscroll to each new maximum runs only while the view is past that position and either the
 * last scroll was programmatic or the user scrolled forward near the bottom. A scroll-to-end
 * button shows whenever the view is not near the bottom.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.BringIntoViewSpec
import androidx.compose.foundation.gestures.LocalBringIntoViewSpec
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastRoundToInt

import com.intellij.ml.llm.agents.frontend.compose.ui.views.ScrollToEndButton

import kotlinx.coroutines.launch

import org.jetbrains.jewel.ui.component.VerticallyScrollableContainer

/**
 * Distance from the end within which the view still counts as being at the bottom; it drives both
 * autoscroll and the button's visibility.
 */
private val BOTTOM_THRESHOLD = 60.dp

@Composable
fun AutoscrollingContainer(
    modifier: Modifier = Modifier,
    contentColumnModifier: Modifier = Modifier,
    contentVerticalArrangement: Arrangement.Vertical = Arrangement.spacedBy(15.dp),
    fixedScrollPosition: State<Float> = remember { mutableStateOf(Float.MAX_VALUE) },
    onViewportHeightChanged: (Dp) -> Unit = {},
    onScrollValueChange: (Int) -> Unit = {},
    onScrollMaxValueChange: (Int) -> Unit = {},
    showScrollButton: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()

    val scrollState = rememberScrollState()

    // Stores the target before scrolling, so the watcher on scrollState.value sees a matching
    // value and treats this scroll as programmatic.
    suspend fun doProgrammaticScroll(
        lastProgrammaticScrollValue: MutableState<Int>,
        scrollState: ScrollState,
        scrollValue: Int
    ) {
        lastProgrammaticScrollValue.value = scrollValue
        scrollState.scrollTo(scrollValue)
    }

    suspend fun doAnimatedProgrammaticScroll(
        lastProgrammaticScrollValue: MutableState<Int>,
        scrollState: ScrollState,
        scrollValue: Int
    ) {
        lastProgrammaticScrollValue.value = scrollValue
        scrollState.animateScrollTo(scrollValue)
    }

    LaunchedEffect(scrollState) {
        snapshotFlow { scrollState.value }
            .collect { onScrollValueChange(it) }
    }

    LaunchedEffect(scrollState) {
        snapshotFlow { scrollState.maxValue }
            .collect { onScrollMaxValueChange(it) }
    }

    LaunchedEffect(density, scrollState) {
        snapshotFlow { scrollState.viewportSize }
            .collect { viewportSize ->
                with(density) {
                    onViewportHeightChanged(viewportSize.toDp())
                }
            }
    }

    // Converted once per density; at density 2 this gives 120 px.
    val scrollThreshold = remember(density) { with(density) { BOTTOM_THRESHOLD.toPx() }}

    // With maxValue 1000 and a 120 px threshold, a value of 880 counts as bottom and 879 does not.
    val isAtBottom = remember(scrollState, scrollThreshold) {
        derivedStateOf {
            // if scrollState.maxValue < scrollState.viewportSize -> autoscroll does not make any sense
            scrollState.maxValue <= scrollState.viewportSize
                    || scrollState.value >= scrollState.maxValue - scrollThreshold
        }
    }

    val isScrollBeyondFixedPosition = remember(
        scrollState,
        fixedScrollPosition
    ) {
        // A fixed position of 300.4 rounds to 300, so only values of 302 and above count as beyond
        // it.
        derivedStateOf {
            // Allow a one-pixel tolerance.
            scrollState.value > (fixedScrollPosition.value.fastRoundToInt() + 1)
        }
    }

    // Starts as true, so autoscroll may begin before any scroll has been seen.
    val lastProgrammaticScrollValue = remember { mutableStateOf(0) }
    val isLastScrollProgrammatic = remember { mutableStateOf(true) }
    LaunchedEffect(scrollState, isLastScrollProgrammatic, lastProgrammaticScrollValue) {
        snapshotFlow { scrollState.value }
            .collect {
                if(scrollState.maxValue < lastProgrammaticScrollValue.value) {
                    // The max value was reduced, so scrollTo has limited the value, and the comparison is not reliable.
                    return@collect
                }
                // Any value other than the last requested one, such as from a user drag, marks the
                // last scroll as user-driven until a programmatic scroll lands exactly on its
                // target.
                isLastScrollProgrammatic.value = lastProgrammaticScrollValue.value == it
            }
    }

    // Keyed on the value itself, so each change restarts the effect and cancels an animation still
    // running toward the old position.
    LaunchedEffect(fixedScrollPosition.value) {
        doAnimatedProgrammaticScroll(lastProgrammaticScrollValue, scrollState, fixedScrollPosition.value.fastRoundToInt())
    }

    // User scrolls only keep autoscroll on when they moved forward and ended near the bottom, so
    // scrolling up stops the following.
    val autoScrollEnabled = remember(isScrollBeyondFixedPosition, scrollState, isAtBottom) {
        derivedStateOf {
            isScrollBeyondFixedPosition.value &&
                    (isLastScrollProgrammatic.value
                            || scrollState.lastScrolledForward && isAtBottom.value)
        }
    }

    // Keyed on the flag, so when it turns false the collector is cancelled; while it is true, each
    // new maxValue jumps straight to the end without animation.
    LaunchedEffect(scrollState, autoScrollEnabled.value) {
        if (autoScrollEnabled.value) {
            snapshotFlow { scrollState.maxValue }
                .collect {
                    // Any exception thrown by the scroll is caught here, so collection goes on for
                    // later maxValue changes.
                    runCatching {
                        doProgrammaticScroll(lastProgrammaticScrollValue, scrollState, it)
                    }
                }
        }
    }

    // Focused children must not scroll the container, so bring-into-view scrolling is disabled here.
    Box(modifier) {
        CompositionLocalProvider(LocalBringIntoViewSpec provides NoScrollOnFocusBringIntoViewSpec) {
            VerticallyScrollableContainer(
                scrollState = scrollState,
                Modifier.fillMaxSize(),
                thumbModifier = Modifier.widthIn(min = 8.dp)
            ) {
                // The column and the scrollbar container share one ScrollState, so the thumb
                // follows the content offset.
                Column(
                    contentColumnModifier.verticalScroll(scrollState),
                    verticalArrangement = contentVerticalArrangement,
                ) {
                    this.content()
                }
            }

            ScrollToEndButton(
                showButton = showScrollButton && !isAtBottom.value
            ) {
                scope.launch {
                    // Jumps to the current end and records it as programmatic, which lets
                    // autoscroll resume if the view is past the fixed position.
                    doProgrammaticScroll(lastProgrammaticScrollValue, scrollState, scrollState.maxValue)
                }
            }
        }

    }
}

/**
 * When the child is focused by click or keyboard navigation, the container does not scroll automatically
 */
private val NoScrollOnFocusBringIntoViewSpec = object : BringIntoViewSpec {
    // Returning zero for every offset and size means a focused child never causes a scroll.
    override fun calculateScrollDistance(offset: Float, size: Float, containerSize: Float): Float = 0f
}
