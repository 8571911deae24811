// Stand-in for Jewel's styles of buttons, links, tooltips and the progress spinner.
@file:OptIn(ExperimentalFoundationApi::class)

package org.jetbrains.jewel.ui.component.styling

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipPlacement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import kotlin.time.Duration

class IconButtonStyle(val colors: IconButtonColors, val metrics: IconButtonMetrics)

/**
 * Jewel's IconButtonColors also carries colours for the normal, disabled, focused and border
 * states; this stub keeps only the hovered and pressed backgrounds.
 */
class IconButtonColors(val backgroundHovered: Color, val backgroundPressed: Color)

class IconButtonMetrics(val minSize: DpSize, val borderWidth: Dp, val cornerSize: CornerSize)

class LinkStyle(val colors: LinkColors)

class LinkColors(val content: Color, val contentDisabled: Color)

/** The size of DefaultButton and OutlinedButton; their colours are fixed. */
data class ButtonStyle(val metrics: ButtonMetrics = ButtonMetrics())

data class ButtonMetrics(
  val minSize: DpSize = DpSize(72.dp, 28.dp),
  val contentPadding: PaddingValues = PaddingValues(horizontal = 14.dp, vertical = 3.dp),
  val cornerSize: CornerSize = CornerSize(4.dp),
)

class TooltipStyle(val colors: TooltipColors, val metrics: TooltipMetrics)

class TooltipColors(val background: Color, val content: Color, val border: Color)

class TooltipMetrics(
  val contentPadding: PaddingValues, val showDelay: Duration, val cornerSize: CornerSize, val borderWidth: Dp,
  val shadowSize: Dp, val placement: TooltipPlacement,
)

class CircularProgressStyle(val color: Color, val size: Dp)
