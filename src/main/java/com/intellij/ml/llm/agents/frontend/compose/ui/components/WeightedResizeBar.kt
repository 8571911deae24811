/*
 * Both composables lay out a single row of children with SubcomposeLayout: they measure each child
 * at its unconstrained size, then decide what fits in the incoming max width. ActionButtonBar
 * shows as many leading buttons as fit and puts the rest behind a trailing overflow button. The
 * measure pass stores the first hidden index in remembered state, and the popup reads that state.
 * WeightedResizeBar drops non-resizable items by weight until the row fits, then shares the
 * leftover width among resizable items and re-measures them. Both place children in start-to-end
 * order with fixed pixel gaps and center them vertically.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import org.jetbrains.jewel.ui.component.IconActionButton
import org.jetbrains.jewel.ui.component.PopupMenu
import org.jetbrains.jewel.ui.component.Text

@Composable
fun moreIconAction(onClick: () -> Unit): ActionButtonData = ActionButtonData(AIATheme.icons.moreVertical, "More", onClick)

@Composable
fun ActionButtonBar(list: List<ActionButtonData>, modifier: Modifier = Modifier) {
  var showMore by remember { mutableStateOf(false) }
  // Keyed on the list, so a new list resets this to list.size, meaning nothing is hidden until the
  // next measure pass.
  var overflowStartIndex by remember(list) { mutableStateOf(list.size) }

  // Spacing in px
  val spacing = 3.dp
  val spacingPx = with(LocalDensity.current) { spacing.roundToPx() }

  // Only the icon and text of this value are read; the overflow slot below supplies its own click
  // handler that opens the popup.
  val moreAction = moreIconAction({})

  // Sum of the first firstK widths plus the gaps between them, e.g. widths [20, 30, 25] with
  // spacing 3 and firstK 2 give 50 + 3 = 53.
  fun widthOf(widths: List<Int>, firstK: Int): Int {
    if (firstK <= 0) return 0
    return widths.take(firstK).sum() + spacingPx * (firstK - 1)
  }

  SubcomposeLayout(modifier = modifier) { constraints ->
    val maxWidth = constraints.maxWidth

    val btnPlaceables = list.mapIndexed { index, data ->
      val slotId = "btn-$index"
      // Each button is measured with unbounded constraints, so its natural width drives the fit
      // check.
      subcompose(slotId) {
        IconActionButton(data.icon, data.text, data.onClick)
      }.first().measure(Constraints())
    }
    val morePlaceable = subcompose("more") {
      IconActionButton(moreAction.icon, moreAction.text, { showMore = true })
    }.first().measure(Constraints())

    val widths = btnPlaceables.map { it.width }

    // Largest number of buttons that fit; none if even the [more] button alone does not fit
    var K = 0
    // Tries from all buttons downward. With widths [20, 30, 25], spacing 3, an overflow button of
    // 16 and maxWidth 60: k=3 needs 81, k=2 needs 72, k=1 needs 39, so K=1. An empty list stops at
    // k=0 with width 0.
    for (k in widths.size downTo 0) {
      var w = widthOf(widths, k)
      // if not all items are visible, show the [more] button
      if (k < widths.size) {
        if (k > 0) w += spacingPx
        w += morePlaceable.width
      }
      if (w <= maxWidth) {
        K = k
        break
      }
    }
    // The popup reads this state, so it must match the K computed here; the comparison skips the
    // write when it is unchanged.
    if (overflowStartIndex != K) {
      overflowStartIndex = K
    }

    val visible = if (K > 0) btnPlaceables.take(K) else emptyList()
    val showMoreNow = K < widths.size

    val height =
      (visible + listOfNotNull(if (showMoreNow) morePlaceable else null)).maxOfOrNull { it.height } ?: 0

    // Calculate total width after layout
    val visibleWidth = if (K > 0) widthOf(widths, K) else 0
    val moreWidth = if (showMoreNow) {
      val spacingIfNeeded = if (K > 0) spacingPx else 0
      spacingIfNeeded + morePlaceable.width
    } else 0
    val totalWidth = visibleWidth + moreWidth

    // With bounded constraints the reported width is clamped, even when the overflow button alone
    // is wider than maxWidth.
    val layoutWidth = if (maxWidth == Constraints.Infinity) totalWidth else totalWidth.coerceAtMost(maxWidth)

    layout(layoutWidth, height) {
      var x = 0
      for (i in visible.indices) {
        val p = visible[i]
        val y = (height - p.height) / 2
        p.placeRelative(x, y)
        x += p.width
        if (i != visible.lastIndex) x += spacingPx
      }
      if (showMoreNow) {
        // A gap goes before the overflow button only when at least one visible button precedes it.
        if (x > 0) x += spacingPx
        val y = (height - morePlaceable.height) / 2
        morePlaceable.placeRelative(x, y)
      }
    }
  }

  if (showMore) {
    // Dismissing the popup closes it; returning true reports the dismissal as handled.
    PopupMenu({
      showMore = false
      true
    }, horizontalAlignment = Alignment.End, content = {
      list.drop(overflowStartIndex).forEach {
        // Clicking an item closes the popup before running that item's action.
        selectableItem(false, onClick = { showMore = false; it.onClick() }, iconKey = it.icon, content = { Text(it.text) })
      }
    })
  }
}

/**
 * factory is invoked twice per kept item, in separate natural and final slots. weightService
 * decides for each item whether it may shrink and its drop priority.
 */
@Composable
fun WeightedResizeBar(
  items: List<Any>,
  factory: (Any) -> @Composable () -> Unit,
  modifier: Modifier = Modifier,
  spacing: Dp = 3.dp,
  weightService: ResizeWeightService = DefaultResizeWeightService,
) {
  val spacingPx = with(LocalDensity.current) { spacing.roundToPx() }

  SubcomposeLayout(modifier = modifier) { cons ->
    val maxWidth = cons.maxWidth

    data class Entry(val index: Int, val data: Any, val spec: WeightSpec, val naturalWidth: Int, val naturalHeight: Int)

    val naturals = items.mapIndexed { idx, data ->
      val slotId = "w-nat-$idx"
      val meas = subcompose(slotId) { factory(data)() }.first()
      val pl = meas.measure(Constraints())
      Entry(idx, data, weightService.weightOf(data), pl.width, pl.height)
    }

    fun sumWidth(idxs: List<Int>): Int =
      if (idxs.isEmpty()) 0 else idxs.sumOf { naturals[it].naturalWidth } + spacingPx * (idxs.size - 1)

    // 1) Drop non-resizable items (heaviest first), never drop resizable
    var kept = naturals.indices.toMutableList()
    // Example: maxWidth 100, spacing 4, A fixed (weight 1, width 40), B fixed (weight 5, width
    // 50), C resizable (width 30). The total is 128, so B is dropped, leaving 74. The loop stops
    // early if only resizable items remain.
    while (sumWidth(kept) > maxWidth) {
      val nonResizeIdxs = kept.map { naturals[it] }.filter { !it.spec.resizable }.map { it.index }
      if (nonResizeIdxs.isEmpty()) break
      val heaviest = nonResizeIdxs.maxByOrNull { naturals[it].spec.weight }!!
      kept.remove(heaviest)
    }

    val keptEntries = kept.map { naturals[it] }
    val nonResKept = keptEntries.filter { !it.spec.resizable }
    val resKept = keptEntries.filter { it.spec.resizable }

    val fixedContentWidth = if (nonResKept.isEmpty()) 0 else
      (nonResKept.sumOf { it.naturalWidth } + spacingPx * (nonResKept.size - 1))
    // Space left for resizable items after the fixed ones and the single gap joining the two
    // groups; this can be negative, and the allocation clamps it at zero.
    val spareForResizable = (maxWidth
        - fixedContentWidth
        - if (nonResKept.isNotEmpty() && resKept.isNotEmpty()) spacingPx else 0)

    // 2) Allocate widths
    val allocated: MutableMap<Int, Int> = mutableMapOf()
    // When the kept items fit, every item keeps its natural width and no shrinking happens.
    if (sumWidth(kept) <= maxWidth) {
      keptEntries.forEach { allocated[it.index] = it.naturalWidth }
    } else {
      var remaining = spareForResizable.coerceAtLeast(0)
      val resSorted = resKept.sortedByDescending { it.spec.weight }

      // Example: 50 px across three resizable items gives base 16, so the first two get 16 and the
      // last gets 18. Any share above an item's natural width is cut, and that unused space is not
      // passed on.
      val base = if (resSorted.isNotEmpty()) remaining / resSorted.size else 0

      // equal shares, the last one takes whatever is left; each is capped at its natural width
      resSorted.forEachIndexed { i, e ->
        val alloc = if (i == resSorted.lastIndex) remaining else base
        allocated[e.index] = alloc.coerceAtMost(e.naturalWidth).coerceAtLeast(0)
        remaining -= alloc
      }
      // non-resizable keep natural
      nonResKept.forEach { allocated[it.index] = it.naturalWidth }
    }

    // 3) Re-measure
    data class FinalEntry(val index: Int, val placeable: Placeable)

    val finals = mutableListOf<FinalEntry>()
    var h = 0
    keptEntries.sortedBy { it.index }.forEach { e ->
      val slotId = "w-fin-${e.index}"
      val meas = subcompose(slotId) { factory(e.data)() }.first()
      val maxW = allocated[e.index] ?: e.naturalWidth

      val resizable = weightService.weightOf(e.data).resizable
      // Resizable items get only a maximum width and may come out narrower; fixed items are forced
      // to exactly their width.
      val c = if (resizable) Constraints(maxWidth = maxW) else Constraints.fixedWidth(maxW)
      val pl = meas.measure(c)
      finals += FinalEntry(e.index, pl)
      h = maxOf(h, pl.height)
    }

    // Uses the widths actually measured, so the row reflects any child that took less than its
    // allocation.
    val width = if (finals.isEmpty()) 0 else finals.sumOf { it.placeable.width } + spacingPx * (finals.size - 1)
    val layoutWidth = if (maxWidth == Constraints.Infinity) width else width.coerceAtMost(maxWidth)

    layout(layoutWidth, h) {
      var x = 0
      finals.sortedBy { it.index }.forEachIndexed { i, f ->
        val y = (h - f.placeable.height) / 2
        f.placeable.placeRelative(x, y)
        x += f.placeable.width
        if (i != finals.lastIndex) x += spacingPx
      }
    }
  }
}
