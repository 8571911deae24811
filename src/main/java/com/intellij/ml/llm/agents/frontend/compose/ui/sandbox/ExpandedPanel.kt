/*
 * Renders an expanded step-card panel whose header and collapse footer can float as overlays while
 * the panel scrolls inside an enclosing vertical viewport. ExpandedPanelContainer pads the header
 * horizontally and then picks a path. If viewport bounds, scroll state or viewport coordinates are
 * missing, it lays out only the plain body. Otherwise ExpandedPanel records its own top, height
 * and footer height after layout, passes them to StickyOverlayCalculator, and draws overlay copies
 * at the offsets it returns. ExpandedPanelBody is the bordered layout shared by both paths, and
 * OverlayBar lifts overlays above it.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel.LocalVerticalScrollState
import com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel.LocalViewportBounds
import com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel.LocalViewportCoordinates
import com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel.ViewportBounds
import com.intellij.ml.llm.agents.frontend.compose.ui.components.debugBackground
import com.intellij.ml.llm.agents.frontend.compose.ui.components.stepCardStyle
import com.intellij.ml.llm.agents.frontend.compose.ui.foundation.StickyOverlayCalculator
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme

/**
 * Expanded panel container that shows sticky header and footer overlays
 * when scroll viewport information is available.
 */
@Composable
fun ExpandedPanelContainer(
  header: @Composable () -> Unit,
  content: @Composable () -> Unit,
  onFooterClick: () -> Unit,
  modifier: Modifier = Modifier,
  // Wire the same scroller and the nearest vertical bounded scrollable's viewport (if any)
  viewportBounds: ViewportBounds? = LocalViewportBounds.current,
  verticalScrollState: ScrollState? = LocalVerticalScrollState.current,
  viewportCoordinates: LayoutCoordinates? = LocalViewportCoordinates.current,
) {
  // Padding is applied once here, so the inline header, the plain path and the sticky header
  // overlay all get the same horizontal inset.
  val horizontalPadding = resolvePanelPadding()
  val paddedHeader = @Composable {
    Box(Modifier.fillMaxWidth().padding(horizontalPadding)) { header() }
  }

  // In sandbox mode (without bounds), use simple layout without sticky behavior
  if (viewportCoordinates == null || viewportBounds == null || verticalScrollState == null) {
    // If any one of the three viewport inputs is null, sticky behaviour is dropped. The else
    // branch therefore always receives all three as non-null.
    PlainExpandedPanel(paddedHeader, content, onFooterClick, modifier)
  } else {
    // Full sticky behavior with scroll tracking
    ExpandedPanel(
      paddedHeader,
      content,
      onFooterClick,
      modifier,
      viewportBounds,
      verticalScrollState,
      viewportCoordinates
    )
  }
}

/**
 * Draws the shared body and then, in the same Box, optional header and footer overlays. Its
 * parameters are nullable, but the container only calls it with non-null values.
 */
@Composable
private fun ExpandedPanel(
  header: @Composable () -> Unit,
  content: @Composable () -> Unit,
  onFooterClick: () -> Unit,
  modifier: Modifier = Modifier,
  viewportBounds: ViewportBounds?,
  verticalScrollState: ScrollState?,
  viewportCoordinates: LayoutCoordinates?
) {
  val borderWidth = resolvePanelBorderTin()
  val bg = resolvePanelBackground()
  val bc = resolvePanelBorderColor()

  // These four values are written only from onGloballyPositioned callbacks after layout. The first
  // composition therefore feeds zeros to the calculator, and each write triggers a recomposition
  // with real measurements.
  var footerHeightPx by remember { mutableStateOf(0) }
  var panelHeightPx by remember { mutableStateOf(0) } // Panel height in pixels
  var lastFactTopLocal by remember { mutableStateOf(0f) } // last known top in viewport (fact)
  var lastMeasuredScroll by remember { mutableStateOf(0) }  // last scroll snapshot when measured

  Box(
    modifier = modifier
      .fillMaxWidth()
      .onGloballyPositioned { coordinates ->
        panelHeightPx = coordinates.size.height
        // Gives the panel's top edge in the viewport's coordinate space, so a negative value means
        // the top has scrolled above the viewport; it falls back to 0 without coordinates.
        val localTop = viewportCoordinates?.localPositionOf(coordinates, Offset.Zero)?.y ?: 0f
        lastFactTopLocal = localTop
        // Pairs the scroll offset at measurement time with the top just recorded. If the scroll
        // state is missing, the previous snapshot is kept.
        lastMeasuredScroll = verticalScrollState?.value ?: lastMeasuredScroll
      }) {
    // The footer modifier only measures the inline footer height; the body itself is laid out
    // exactly as in the plain path.
    ExpandedPanelBody(
      header = header,
      content = content,
      onFooterClick = onFooterClick,
      footerModifier = Modifier.onGloballyPositioned { coordinates -> footerHeightPx = coordinates.size.height }
    )

    // Bundles viewport, sizes and last measured position into the calculator's inputs. The result
    // r supplies visibility flags and pixel Y offsets for both overlays.
    val env = StickyOverlayCalculator.Environment(
      viewportCoordinates = viewportCoordinates,
      viewportBounds = viewportBounds,
      verticalScrollState = verticalScrollState,
      density = LocalDensity.current
    )
    val measures = StickyOverlayCalculator.Measures(panelHeightPx = panelHeightPx, footerHeightPx = footerHeightPx)
    val state = StickyOverlayCalculator.State(lastFactTopLocal = lastFactTopLocal, lastMeasuredScroll = lastMeasuredScroll)
    val r = StickyOverlayCalculator.compute(env, measures, state)

    // The header lambda is composed a second time here, with its own background, clip and two-tone
    // border, so it hides body content while floating over it.
    if (r.showHeader) {
      OverlayBar(y = r.headerY) {
        Box(Modifier
          .fillMaxWidth()
          .clip(HeaderBorderShape())
          .background(bg, HeaderBorderShape())
          .twoToneHeaderBorder(borderWidth, HeaderBorderShape(), color = bc, lineColor = bg)) { header() }
      }
    }
    if (r.showFooter) {
      // The footer overlay calls the same onFooterClick as the inline footer, so both collapse the
      // panel.
      OverlayBar(y = r.footerY) { CollapseFooter(onFooterClick) }
    }
  }
}

/**
 * Used when no viewport is available: no measurement, state or overlays, only the shared body.
 */
@Composable
private fun PlainExpandedPanel(
  header: @Composable () -> Unit,
  content: @Composable () -> Unit,
  onFooterClick: () -> Unit,
  modifier: Modifier = Modifier
) {
  Column(modifier = modifier.fillMaxWidth()) {
    ExpandedPanelBody(
      header = header,
      content = content,
      onFooterClick = onFooterClick
    )
  }
}

// Shared panel body (no overlays)
@Composable
fun ExpandedPanelBody(
  header: @Composable () -> Unit,
  content: @Composable () -> Unit,
  onFooterClick: () -> Unit,
  footerModifier: Modifier = Modifier
) {
  val paddingDp = resolvePanelPadding()
  val borderWidth = resolvePanelBorderTin()
  val bc = resolvePanelBorderColor()

  // Column order is header, bordered content row, footer; the footer modifier is attached to the
  // footer only.
  Column(modifier = Modifier.stepCardStyle()) {
    // Header - no padding from outer container, inner padding will be applied in header content
    header()

    // Content with padding around and side borders on the same Row
    Row(modifier = Modifier.debugBackground().fillMaxWidth().height(IntrinsicSize.Min)) {
      // Left border
      Box(
        modifier = Modifier
          .fillMaxHeight()
          .width(borderWidth)
          .background(bc)
      )

      // Content area with padding inside
      val innerPadding = paddingDp - borderWidth
      // Example: 8dp padding with a 1dp border gives 7dp inside, so the content edge lines up with
      // the header inset. A 2dp border with 1dp padding would go negative and is clamped to 0dp.
      val adjustedPadding = if (innerPadding < 0.dp) 0.dp else innerPadding
      Box(modifier = Modifier
        .weight(1f)
        .padding(start = adjustedPadding, end = adjustedPadding, bottom = adjustedPadding)) {
        // There is no top padding, so content sits directly under the header; the row's
        // intrinsic-min height lets the fillMaxHeight side borders match the content height.
        content()
      }

      // Right border
      Box(
        modifier = Modifier
          .fillMaxHeight()
          .width(borderWidth)
          .background(bc)
      )
    }

    // Footer
    CollapseFooter(onFooterClick = onFooterClick, modifier = footerModifier)
  }
}

/**
 * Draws an overlay strip above sibling content at a vertical pixel offset.
 */
@Composable
private fun OverlayBar(
  y: Float,
  modifier: Modifier = Modifier,
  content: @Composable () -> Unit,
) {
  Box(
    modifier = modifier
      .zIndex(1f)
      .graphicsLayer {
        // translationY moves only the drawing, not the layout slot, so the overlay shifts from the
        // Box's top-start position without re-measuring the panel.
        translationY = y
      }
      .fillMaxWidth()
      .background(AIATheme.colors.general.background)
  ) {
    // The opaque theme background behind the content stops body content underneath from showing
    // through the overlay.
    content()
  }
}
