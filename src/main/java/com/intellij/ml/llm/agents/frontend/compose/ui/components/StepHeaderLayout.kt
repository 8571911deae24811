/*
 * Lays out a header row with the icon-and-title on the left and optional warning and action panels
 * packed against the right edge, all sharing one baseline. The action is measured first, the title
 * gets the width left after reserving the action and gaps, and the warning gets whatever the title
 * did not use. Slots are found by layout id, so a missing slot adds no gap.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.AlignmentLine
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layoutId
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.theme.iconButtonStyle

@Composable
fun StepHeaderLayout(
  icon: @Composable (() -> Unit)? = null,
  titleContent: @Composable () -> Unit,
  actionPanel: @Composable (() -> Unit)? = null,
  warningPanel: @Composable (() -> Unit)? = null,
  modifier: Modifier = Modifier,
) {
  val gap = stepPanelGap()

  Layout(
    content = {
      actionPanel?.let { Box(Modifier.layoutId("action")) { it() } }
      warningPanel?.let { Box(Modifier.layoutId("warning")) { it() } }

      TextWithIcon(
        icon = icon,
        textContent = titleContent,
        modifier = Modifier.layoutId("title")
      )
    },
    modifier = modifier
      .debugBackground()
      .fillMaxWidth()
      .heightIn(min = JewelTheme.iconButtonStyle.metrics.minSize.height)
  ) { measurables, constraints ->
    // Distance from the top to the first baseline, or half the height if there is no baseline
    fun getAscent(placeable: Placeable): Int {
      val baseline = placeable[FirstBaseline]
      return if (baseline != AlignmentLine.Unspecified) baseline else placeable.height / 2
    }

    fun getDescent(placeable: Placeable): Int = placeable.height - getAscent(placeable)

    // Children may be narrower or shorter than the row; the row's own minimum height is applied
    // separately below.
    val flat = constraints.copy(minWidth = 0, minHeight = 0)
    val gapPx = gap.roundToPx()

    val action = measurables.find { it.layoutId == "action" }
    val warning = measurables.find { it.layoutId == "warning" }
    val title = measurables.find { it.layoutId == "title" }

    val actionPl = action?.measure(flat)
    val actionWidth = actionPl?.width ?: 0

    val hasAction = actionPl != null
    val hasWarning = warning != null

    // A gap is added only between slots that exist, so without a warning the title can reach right
    // up to the action panel.
    val betweenWarningAndAction = if (hasWarning && hasAction) gapPx else 0
    val betweenTitleAndWarning = if (hasWarning) gapPx else 0

    val reservedForAction = if (hasAction) actionWidth + betweenWarningAndAction else 0
    // Example: maxWidth 400, action 80, gap 8 with a warning present gives the title at most 400 -
    // 88 - 8 = 304.
    val titleMaxWidth = (constraints.maxWidth - reservedForAction - betweenTitleAndWarning).coerceAtLeast(0)

    val titlePl = title?.measure(flat.copy(maxWidth = titleMaxWidth))
    val titleWidth = titlePl?.width ?: 0

    // The title's actual width is used here, so continuing the example, a 200 px title leaves the
    // warning 400 - 80 - 8 - 200 - 8 = 104.
    val remainingForWarning = (constraints.maxWidth - actionWidth - betweenWarningAndAction - titleWidth - betweenTitleAndWarning).coerceAtLeast(0)
    val warningPl = warning?.measure(flat.copy(maxWidth = remainingForWarning))
    val warningWidth = warningPl?.width ?: 0

    val all = listOfNotNull(titlePl, warningPl, actionPl)
    // The largest ascent and largest descent may come from different children, so the height fits
    // the tallest part above and below the shared baseline.
    val contentAscent = all.maxOfOrNull { getAscent(it) } ?: 0
    val contentDescent = all.maxOfOrNull { getDescent(it) } ?: 0

    val contentHeight = contentAscent + contentDescent

    val height = maxOf(constraints.minHeight, contentHeight)
    val width = constraints.maxWidth

    layout(width, height) {
      // Centers the content block when the minimum height is taller than the content.
      val contentY = Alignment.CenterVertically.align(contentHeight, height)
      val baseline = contentY + contentAscent
      fun Placeable.placeWithBaseline(x: Int) {
        val baselineLine = getAscent(this)
        placeRelative(x, baseline - baselineLine)
      }

      // Placement runs leftward from the right edge; the title is always placed at x 0.
      var x = constraints.maxWidth
      actionPl?.let {
        x -= actionWidth
        it.placeWithBaseline(x)
      }

      warningPl?.let {
        // With no action, this gap is 0, so the warning sits flush with the right edge.
        x -= betweenWarningAndAction + warningWidth
        it.placeWithBaseline(x)
      }

      titlePl?.let {
        it.placeWithBaseline(0)
      }
    }
  }
}
