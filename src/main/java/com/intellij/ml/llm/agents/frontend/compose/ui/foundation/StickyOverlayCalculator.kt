package com.intellij.ml.llm.agents.frontend.compose.ui.foundation

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel.ViewportBounds

/**
 * Pure calculator for sticky header/footer overlay positioning.
 *
 * Given the current scroll state (predicted from last known fact + scroll delta) and
 * viewport/panel measurements, determines which overlay headers/footers should be
 * shown and at which Y offset.
 *
 * This is a pure object with no side effects — all inputs are explicit parameters.
 */
object StickyOverlayCalculator {

  data class Environment(
    val viewportCoordinates: LayoutCoordinates?,
    val viewportBounds: ViewportBounds?,
    val verticalScrollState: ScrollState?,
    val density: Density
  )

  data class Measures(
    val panelHeightPx: Int,
    val footerHeightPx: Int
  )

  data class State(
    val lastFactTopLocal: Float,
    val lastMeasuredScroll: Int
  )

  data class Result(
    val showHeader: Boolean,
    val headerY: Float,
    val showFooter: Boolean,
    val footerY: Float
  )

  /**
   * Computes header/footer overlay visibility and Y offsets.
   *
   * Predicts the panel's top position from the last recorded fact and the
   * scroll delta since that measurement. Uses that prediction to determine whether
   * the header or footer should be pinned to a viewport edge.
   */
  fun compute(env: Environment, measures: Measures, state: State): Result {
    /**
     * Prefers the measured viewport size, then the bounds span, else 0.
     */
    val viewportHeightLocal = run {
      val coords = env.viewportCoordinates
      if (coords != null) {
        coords.size.height.toFloat()
      } else {
        val bounds = env.viewportBounds
        if (bounds != null) bounds.bottomPx - bounds.topPx else 0f
      }
    }

    /**
     * Without a scroll state, dy is 0 and the last recorded top is used unchanged.
     */
    val currentScroll = env.verticalScrollState?.value ?: state.lastMeasuredScroll
    val dy = (currentScroll - state.lastMeasuredScroll).toFloat()
    /**
     * Scrolling down by dy moves content up, so the last measured top shifts by -dy; e.g. top 100
     * after a 150px scroll predicts -50.
     */
    val predictedTopLocal = state.lastFactTopLocal - dy
    val predictedBottomLocal = predictedTopLocal + measures.panelHeightPx

    val intersects = predictedBottomLocal > 0f && predictedTopLocal < viewportHeightLocal
    val showHeader = intersects && predictedTopLocal < 0f
    val showFooter = intersects && predictedBottomLocal > viewportHeightLocal

    val bottomInsetPx = with(env.density) { 0.dp.roundToPx() }
    /**
     * Offset inside the panel that keeps the header at the viewport top.
     */
    val headerY = if (showHeader) -predictedTopLocal else 0f
    /**
     * Panel-local offset that puts the footer's bottom at the viewport bottom; e.g. viewport 300,
     * predicted top -50, footer 40 gives 300 + 50 - 40 = 310.
     */
    val footerY = if (showFooter) viewportHeightLocal - predictedTopLocal - measures.footerHeightPx - bottomInsetPx else 0f

    return Result(showHeader, headerY, showFooter, footerY)
  }
}
