// Stand-in for Jewel's tooltip, slider and progress spinner.
@file:OptIn(ExperimentalFoundationApi::class)

package org.jetbrains.jewel.ui.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.TooltipPlacement
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.jetbrains.jewel.foundation.Palette
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.ProvideContentColor
import org.jetbrains.jewel.ui.component.styling.CircularProgressStyle
import org.jetbrains.jewel.ui.component.styling.TooltipStyle
import org.jetbrains.jewel.ui.theme.circularProgressStyle
import org.jetbrains.jewel.ui.theme.tooltipStyle

/** Shows [tooltip] in a small box while the pointer rests on [content]. */
@Composable
fun Tooltip(
  tooltip: @Composable () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  style: TooltipStyle = JewelTheme.tooltipStyle,
  tooltipPlacement: TooltipPlacement = style.metrics.placement,
  content: @Composable () -> Unit,
) {
  if (!enabled) return Box(modifier) { content() }
  val m = style.metrics
  val shape = RoundedCornerShape(m.cornerSize)
  TooltipArea(
    {
      Box(Modifier.background(style.colors.background, shape).border(m.borderWidth, style.colors.border, shape).padding(m.contentPadding)) {
        ProvideContentColor(style.colors.content, tooltip)
      }
    },
    modifier, m.showDelay.inWholeMilliseconds.toInt(), tooltipPlacement, content,
  )
}

/**
 * Only pointer input moves this slider, whereas Jewel's Slider also takes steps, an enabled flag
 * and a callback for when a change ends.
 */
@Composable
fun Slider(
  value: Float,
  onValueChange: (Float) -> Unit,
  modifier: Modifier = Modifier,
  valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
) {
  val onChange by rememberUpdatedState(onValueChange)
  val span = valueRange.endInclusive - valueRange.start
  val fraction = ((value - valueRange.start) / span).coerceIn(0f, 1f)
  Canvas(
    modifier.height(20.dp).pointerInput(valueRange) {
      fun set(x: Float) = onChange(valueRange.start + (x / size.width).coerceIn(0f, 1f) * span)
      awaitEachGesture {
        val down = awaitFirstDown()
        set(down.position.x)
        drag(down.id) { set(it.position.x); it.consume() }
      }
    },
  ) {
    val y = size.height / 2
    val x = size.width * fraction
    drawLine(Palette.border, Offset(0f, y), Offset(size.width, y), 3.dp.toPx(), StrokeCap.Round)
    drawLine(Palette.accent, Offset(0f, y), Offset(x, y), 3.dp.toPx(), StrokeCap.Round)
    drawCircle(Palette.accent, 7.dp.toPx(), Offset(x, y))
  }
}

@Composable
fun CircularProgressIndicator(
  modifier: Modifier = Modifier,
  style: CircularProgressStyle = JewelTheme.circularProgressStyle,
  loadingDispatcher: CoroutineDispatcher = Dispatchers.Default,
) {
  // loadingDispatcher is ignored and a rotating arc is drawn, whereas Jewel's indicator loads the
  // platform's spinner frames on that dispatcher and shows them in turn.
  val angle by rememberInfiniteTransition().animateFloat(0f, 360f, infiniteRepeatable(tween(1000, easing = LinearEasing)))
  Canvas(modifier.size(style.size)) {
    val stroke = 2.dp.toPx()
    rotate(angle) {
      drawArc(
        style.color, 0f, 270f, false, Offset(stroke, stroke), Size(size.width - 2 * stroke, size.height - 2 * stroke),
        style = Stroke(stroke, cap = StrokeCap.Round),
      )
    }
  }
}
