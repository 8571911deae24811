/*
 * Draws a header-and-content card that shows its content at a limited height with an expand
 * footer, unless the content already fits within that height. CollapsiblePanel resolves its
 * styling tokens and provides them to descendants. It then measures the content off-screen in a
 * zero-size SubcomposeLayout and uses the result to choose between SimplePanel, CollapsedPanel and
 * ExpandedPanelContainer. The fit result lives in remembered state, so the first composition shows
 * the collapsed form until measurement sets it.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.components.stepCardStyle
import com.intellij.ml.llm.agents.frontend.compose.ui.components.stepPanelGap
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import org.jetbrains.jewel.ui.component.VerticallyScrollableContainer

/**
 * Passes a collapsed height of 0 dp, so only content measuring 0 px counts as fitting, and
 * anything taller starts hidden behind the footer.
 */
@Composable
fun ZeroHeightCollapsiblePanel(
  header: @Composable () -> Unit,
  content: @Composable () -> Unit,
  modifier: Modifier = Modifier.clip(RoundedCornerShape(AIATheme.metrics.roundCornerSize)),
  defaultBackgroundColor: Color? = null,
  defaultBorderColor: Color? = null,
  defaultBorderTin: Dp? = null,
  defaultPadding: Dp? = null,
  isExpanded: Boolean = false
) {
  CollapsiblePanel(
    header = header,
    content = content,
    modifier = modifier,
    defaultBackgroundColor = defaultBackgroundColor,
    defaultBorderColor = defaultBorderColor,
    defaultBorderTin = defaultBorderTin,
    defaultPadding = defaultPadding,
    collapsedHeight = 0.dp,
    isExpanded = isExpanded
  )
}

/**
 * Panel that shows its content limited to [collapsedHeight] until the footer is clicked.
 * Content that fits into [collapsedHeight] is shown without collapsing.
 */
@Composable
fun CollapsiblePanel(
  header: @Composable () -> Unit,
  content: @Composable () -> Unit,
  modifier: Modifier = Modifier.clip(RoundedCornerShape(AIATheme.metrics.roundCornerSize)),
  defaultBackgroundColor: Color? = null,
  defaultBorderColor: Color? = null,
  defaultBorderTin: Dp? = null,
  defaultPadding: Dp? = null,
  collapsedHeight: Dp = 150.dp,
  isExpanded: Boolean = false
) {
  // An explicit argument wins, and null falls back to the matching resolver; all four values reach
  // descendants through LocalCollapsiblePanelTokens.
  val resolvedBackground = defaultBackgroundColor ?: resolvePanelBackground()
  val resolvedBorder = defaultBorderColor ?: resolvePanelBorderColor()
  val resolvedBorderTin = defaultBorderTin ?: resolvePanelBorderTin()
  val resolvedPadding = defaultPadding ?: resolvePanelPadding()
  CompositionLocalProvider(
    LocalCollapsiblePanelTokens provides CollapsiblePanelTokens(
      resolvedBackground,
      resolvedBorder,
      resolvedBorderTin,
      resolvedPadding,
    )
  ) {
    // The parameter only seeds this state, because remember has no key, so later changes to the
    // caller's isExpanded are ignored.
    var isExpanded by remember { mutableStateOf(isExpanded) }
    val onFooterClick = remember { { isExpanded = !isExpanded } }
    // Null means the content has not been measured yet, and the when below then shows the
    // collapsed panel.
    var fitsCollapsed by remember { mutableStateOf<Boolean?>(null) }
    BoxWithConstraints(Modifier.fillMaxWidth()) {
      val density = LocalDensity.current
      // The pixel value is truncated to an integer, so 150.dp at density 2 gives 300.
      val collapsedHeightPx = with(density) { collapsedHeight.toPx().toInt() }
      // This layout only measures the content and reports size 0 by 0, placing nothing, so the
      // measured copy is never drawn; the visible copy is composed separately below.
      SubcomposeLayout { constraints ->
        val width = constraints.maxWidth
        // measure content once with unrestricted height
        val placeables = subcompose("measureContent") {
          content()
        }.map { it.measure(Constraints(width, width, 0, Int.MAX_VALUE)) }

        // The tallest root placeable is used, or 0 when the content emits nothing, and an empty
        // content therefore counts as fitting.
        val contentHeight = placeables.maxOfOrNull { it.height } ?: 0
        // Equal heights count as fitting: content of exactly 300 px with a 300 px limit gets
        // SimplePanel.
        val fits = contentHeight <= collapsedHeightPx

        // The state is written only when the result changes, so a repeated measure pass does not
        // trigger another recomposition of the when below.
        if (fitsCollapsed != fits) {
          fitsCollapsed = fits
        }

        layout(0, 0) {}
      }
      when (fitsCollapsed) {
        // This branch receives stepCardStyle, not the caller's modifier; only the expanded branch
        // applies that modifier.
        true -> SimplePanel(header, content, Modifier.stepCardStyle())
        false -> {
          if (isExpanded)
            ExpandedPanelContainer(header, content, onFooterClick, modifier)
          else
            CollapsedPanel(header, content, onFooterClick, Modifier.stepCardStyle(), collapsedHeight = collapsedHeight)
        }
        else -> CollapsedPanel(header, content, onFooterClick, Modifier.stepCardStyle(), collapsedHeight = collapsedHeight)
      }
    }
  }
}

/**
 * Renders the provided [header] and [content] inside a vertically scrollable container with a fixed
 * height. A footer is displayed below, which, when clicked, invokes [onFooterClick].
 */
@Composable
private fun CollapsedPanel(
  header: @Composable () -> Unit,
  content: @Composable () -> Unit,
  onFooterClick: () -> Unit,
  modifier: Modifier = Modifier,
  collapsedHeight: Dp = 150.dp
) {
  // The header comes first, then the content held to collapsedHeight in a scroll container so
  // overflow stays reachable, and then ExpandFooter, which toggles the expanded state.
  Column(
    modifier = modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    Box(
      modifier = Modifier.fillMaxWidth()
        .padding(panelCardPadding())
    ) {
      header()
    }
    // The scroll position is remembered in this composable, so it is lost once the panel switches
    // to another branch.
    val vState = rememberScrollState()

    // Main content area - can scroll if content is longer than available space
    Box(
      modifier = Modifier.fillMaxWidth().padding(panelCardPadding())
    ) {
      VerticallyScrollableContainer(
        Modifier.fillMaxWidth().height(collapsedHeight),
        scrollState = vState
      ) {
        content()
      }
    }

    ExpandFooter(onFooterClick)
  }
}

@Composable
fun panelCardPadding(): PaddingValues {
  // The top and sides use stepPanelGap, while the bottom gets no padding.
  return PaddingValues(start = stepPanelGap(), end = stepPanelGap(), top = stepPanelGap(), bottom = 0.dp)
}

@Composable
private fun SimplePanel(
  header: @Composable () -> Unit,
  content: @Composable () -> Unit,
  modifier: Modifier = Modifier
) {
  Column(
    modifier = modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    Box(
      modifier = Modifier.fillMaxWidth()
        .padding(panelCardPadding())
    ) {
      header()
    }
    // The content is padded by stepPanelGap on every side, unlike the header, which gets no bottom
    // padding.
    Box(modifier = Modifier.fillMaxWidth().padding(stepPanelGap())) {
      content()
    }
  }
}
