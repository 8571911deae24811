// Stand-in for Jewel's layouts: divider, a two-pane split with a draggable divider, and scroll containers with a scrollbar.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.awt.Cursor
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.Orientation

/**
 * Jewel's Divider also takes thickness and start-indent arguments; this stub always draws a 1 dp
 * line with no indent.
 */
@Composable
fun Divider(orientation: Orientation, modifier: Modifier = Modifier, color: Color = JewelTheme.globalColors.borders.normal) =
  Box(modifier.then(if (orientation == Orientation.Horizontal) Modifier.height(1.dp) else Modifier.width(1.dp)).background(color))

@Composable
fun HorizontalSplitLayout(
  first: @Composable () -> Unit,
  second: @Composable () -> Unit,
  firstPaneMinWidth: Dp = 0.dp,
  secondPaneMinWidth: Dp = 0.dp,
) {
  var fraction by remember { mutableFloatStateOf(0.5f) }
  var width by remember { mutableFloatStateOf(0f) }
  val density = LocalDensity.current
  val drag = rememberDraggableState { delta ->
    if (width > 0f) {
      val min = with(density) { firstPaneMinWidth.toPx() } / width
      val max = 1f - with(density) { secondPaneMinWidth.toPx() } / width
      fraction = (fraction + delta / width).coerceIn(min.coerceAtLeast(0.05f), max.coerceAtMost(0.95f))
    }
  }
  // Unlike Jewel's HorizontalSplitLayout, this stub takes no modifier or divider style, so the
  // layout always fills its parent and the divider keeps its default look.
  Row(Modifier.fillMaxSize().onSizeChanged { width = it.width.toFloat() }) {
    Box(Modifier.weight(fraction).fillMaxHeight()) { first() }
    Divider(
      Orientation.Vertical,
      Modifier.fillMaxHeight().pointerHoverIcon(PointerIcon(Cursor(Cursor.E_RESIZE_CURSOR)))
        .draggable(drag, androidx.compose.foundation.gestures.Orientation.Horizontal).padding(horizontal = 2.dp),
    )
    Box(Modifier.weight(1f - fraction).fillMaxHeight()) { second() }
  }
}

/** For content that scrolls itself with [scrollState]: draws the scrollbar of that state over it. */
@Composable
fun VerticallyScrollableContainer(
  scrollState: ScrollState,
  modifier: Modifier,
  thumbModifier: Modifier,
  content: @Composable () -> Unit,
) = Box(modifier) {
  content()
  Box(Modifier.matchParentSize()) {
    VerticalScrollbar(rememberScrollbarAdapter(scrollState), thumbModifier.align(Alignment.CenterEnd).fillMaxHeight())
  }
}

/** Scrolls [content] vertically with [scrollState] and draws its scrollbar. */
@Composable
fun VerticallyScrollableContainer(
  modifier: Modifier = Modifier,
  scrollState: ScrollState = rememberScrollState(),
  content: @Composable () -> Unit,
) = VerticallyScrollableContainer(scrollState, modifier, Modifier) {
  Box(Modifier.verticalScroll(scrollState)) { content() }
}
