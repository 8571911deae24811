/*
 * Renders the blocks an agent produces while it works, tinted with the inactive foreground color.
 * ProcessingBlockView shows a lone finished block as it is and sends everything else to
 * GroupedProcessing. GroupedProcessing owns the expanded state and a clickable header whose title
 * and icon depend on isFinished. ProcessingTextBody shows the blocks as a plain column once
 * finished, or while working inside a height-capped autoscrolling container with fading edges. The
 * isFinished flag drives expansion, title, header icon and body layout together.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.HierarchyType
import com.intellij.ml.llm.agents.frontend.compose.ui.ForceColorForHierarchy
import com.intellij.ml.llm.agents.frontend.compose.ui.components.AutoscrollingContainer
import com.intellij.ml.llm.agents.frontend.compose.ui.components.ChevronIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.ProgressIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text

/**
 * Gap shared by the header row and the body row, so the body's placeholder icon and text line up
 * with the header's icon and title.
 */
private val horizontalArrangement = Arrangement.spacedBy(6.dp)

@Composable
fun ProcessingBlockView(
  processingViewModels: List<AgentMessageBlockViewModel<*>>,
  isFinished: Boolean,
) {
  ForceColorForHierarchy(HierarchyType.BackgroundProcessing, AIATheme.colors.general.inactiveForeground) {
    // A finished run with at most one block gets no header; an empty list renders nothing, because
    // firstOrNull yields null.
    if (isFinished && processingViewModels.size <= 1) {
      processingViewModels.firstOrNull()?.let { MessageBlockView(it, animate = false) }
    }
    else {
      GroupedProcessing(processingViewModels, isFinished)
    }
  }
}
/**
 * Truncates to whole seconds with a floor of one second: 4_500 ms becomes 4 s and is formatted as
 * 4_000 ms, while 200 ms or a negative value becomes 1 s, so the title never shows zero.
 */
fun formatWorkedDuration(durationMillis: Long): String {
  val durationSeconds = (durationMillis / 1_000).coerceAtLeast(1)
  return StringUtil.formatDuration(durationSeconds * 1_000)
}
@Composable
private fun GroupedProcessing(
  processingViewModels: List<AgentMessageBlockViewModel<*>>,
  isFinished: Boolean,
) {
  // Starts expanded while working and collapsed once finished; the effect reapplies this whenever
  // isFinished changes, overriding any manual toggle the user made.
  var isExpanded by remember { mutableStateOf(!isFinished) }
  LaunchedEffect(isFinished) { isExpanded = !isFinished }
  // Keyed on the list instance, so a new list rebuilds the derived state. Reading lastUpdateMillis
  // inside derivedStateOf keeps the duration in step with the last block's updates. For example, a
  // first block created at 10_000 and last updated at 14_500 gives 4_500 ms.
  val durationMillis by remember(processingViewModels) {
    derivedStateOf {
      if (processingViewModels.isEmpty()) {
        0L
      }
      else {
        processingViewModels.last().lastUpdateMillis.value - processingViewModels.first().creationMillis
      }
    }
  }

  // The duration only appears in the title once the work is finished.
  val title = if (!isFinished) {
    AIAAgentsFrontendBundle.message("aia.agents.working")
  }
  else {
    AIAAgentsFrontendBundle.message("aia.agents.worked.for", formatWorkedDuration(durationMillis))
  }

  // Hover is tracked on the whole Column, not only the header, so hovering anywhere over the block
  // swaps the spinner for the chevron.
  val processingBlockHoverInteractionSource = remember { MutableInteractionSource() }
  val isProcessingBlockHovered by processingBlockHoverInteractionSource.collectIsHoveredAsState()

  Column(
    modifier = Modifier
      .padding(bottom = 8.dp)
      .hoverable(processingBlockHoverInteractionSource),
    horizontalAlignment = Alignment.Start,
    verticalArrangement = Arrangement.spacedBy(8.dp)
  ) {
    DisableSelection {
      Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = horizontalArrangement,
        modifier = Modifier
          .pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true)
          .clickable { isExpanded = !isExpanded }
      ) {
        // While still working, a spinner is shown unless the header is hovered
        if (isProcessingBlockHovered || isFinished) {
          ChevronIcon(isExpanded = isExpanded)
        }
        else {
          ProgressIndicator()
        }
        Text(title, color = LocalContentColor.current)
      }
    }
    // Only the enter transition is given, so collapsing uses the default exit of
    // AnimatedVisibility.
    AnimatedVisibility(
      visible = isExpanded,
      enter = fadeIn(spring(stiffness = 50f)) + expandVertically(),
    ) {
      ProcessingTextBody(processingViewModels, isFinished = isFinished)
    }
  }
}

@Composable
private fun ProcessingTextBody(processingViewModels: List<AgentMessageBlockViewModel<*>>, isFinished: Boolean) {
  // Filled in by the container's scroll callbacks. Both start at 0, so no gradient is drawn before
  // the first report. The top fade shows once scrolled away from 0, and the bottom fade shows
  // until the maximum is reached.
  var scrollValue by remember { mutableStateOf(0) }
  var scrollMaxValue by remember { mutableStateOf(0) }
  val topGradient by remember { derivedStateOf { scrollValue != 0 } }
  val bottomGradient by remember { derivedStateOf { scrollValue != scrollMaxValue } }
  val backgroundColor = AIATheme.colors.general.background
  // The 24 dp fade height is converted to pixels, because drawRect works in pixels.
  val gradientHeight = with(LocalDensity.current) { 24.dp.toPx() }
  Row(
    horizontalArrangement = horizontalArrangement,
    verticalAlignment = Alignment.Top
  ) {
    // A transparent icon takes the width of the header's chevron or spinner, indenting the body
    // under the title.
    Icon(
      painter = ColorPainter(Color.Transparent),
      contentDescription = null,
    )
    // A finished body is a plain column with no height cap, and thinking blocks are left
    // collapsible.
    if (isFinished) {
      Column(
        modifier = Modifier.padding(end = 16.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp),
      ) {
        processingViewModels.forEach { viewModel ->
          if (viewModel is AgentMessageBlockViewModel.ThinkingViewModel) {
            ThinkingBlockView(viewModel, forceExpanded = false)
          }
          else {
            MessageBlockView(viewModel, animate = false)
          }
        }
      }
    }
    else {
      // While working, the body is capped at 176 dp and scrolls itself. The scroll callbacks feed
      // the gradient flags; the viewport height callback is ignored.
      AutoscrollingContainer(
        modifier = Modifier
          .fillMaxWidth()
          // Fade the content out at the edges that can still be scrolled to
          .drawWithContent {
            drawContent()
            // Drawn after the content with SrcOver, so the content fades into the background color
            // at the top edge.
            if (topGradient) {
              drawRect(
                brush = Brush.verticalGradient(listOf(backgroundColor, Color.Transparent), startY = 0f, endY = gradientHeight),
                blendMode = BlendMode.SrcOver
              )
            }
            if (bottomGradient) {
              drawRect(
                brush = Brush.verticalGradient(listOf(Color.Transparent, backgroundColor), startY = size.height - gradientHeight, endY = size.height),
                blendMode = BlendMode.SrcOver
              )
            }
          }
          .heightIn(max = 176.dp),
        contentColumnModifier = Modifier.padding(end = 16.dp),
        contentVerticalArrangement = Arrangement.spacedBy(8.dp),
        onViewportHeightChanged = {},
        onScrollValueChange = { scrollValue = it },
        onScrollMaxValueChange = { scrollMaxValue = it },
        showScrollButton = false,
      ) {
        processingViewModels.forEach { viewModel ->
          if (viewModel is AgentMessageBlockViewModel.ThinkingViewModel) {
            // In this branch isFinished is false, so thinking blocks are always forced open while
            // work is ongoing.
            ThinkingBlockView(viewModel, forceExpanded = !isFinished)
          }
          else {
            MessageBlockView(viewModel, animate = false)
          }
        }
      }
    }
  }
}
