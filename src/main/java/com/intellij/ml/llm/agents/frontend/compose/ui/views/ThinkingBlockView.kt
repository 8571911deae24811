/*
 * Renders one thinking step as a header row with an optional markdown body that expands below it.
 * The step's status, text and duration come from the view model, and the text is split into an
 * optional title and a body. A local isExpanded flag decides whether the body shows. That flag is
 * reset from the status, so the body opens while in progress and closes afterwards, and it is
 * toggled by clicks on the header.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.getForcedOrDefaultColor
import com.intellij.ml.llm.agents.frontend.compose.ui.components.ChevronIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StyledMarkdownText
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.ProgressIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import com.intellij.ml.llm.aui.events.api.StepStatus
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text

@Composable
internal fun ThinkingBlockView(viewModel: AgentMessageBlockViewModel.ThinkingViewModel, forceExpanded: Boolean = false) {
  // Kept as a State rather than a delegate so it can serve as the LaunchedEffect key and be read
  // inside snapshotFlow.
  val status = viewModel.status.collectAsState()
  val text by viewModel.text.collectAsState()
  val durationSeconds by viewModel.durationSeconds
  // Uses the same rule as the effect below, so the first frame is already correct before the
  // effect runs.
  var isExpanded by remember { mutableStateOf(forceExpanded || status.value == StepStatus.IN_PROGRESS) }

  // Expand while thinking is in progress, collapse once it finishes (unless forced)
  LaunchedEffect(status, forceExpanded) {
    // snapshotFlow emits the current status first and then each distinct change. A manual toggle
    // therefore lasts only until the next status change, or until forceExpanded changes and
    // restarts the effect.
    snapshotFlow { status.value }.collect {
      isExpanded = forceExpanded || it == StepStatus.IN_PROGRESS
    }
  }

  val color = getForcedOrDefaultColor(AIATheme.colors.general.inactiveForeground)
  val parts = splitMarkdownTitle(text, listOf(MarkdownTitleExtractor.ALL))
  val expandableModifier = Modifier.pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true).clickable {
    isExpanded = !isExpanded
  }

  Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
    DisableSelection {
      // The header is clickable only when there is a body to reveal; a title-only step has nothing
      // to expand.
      Row(
        modifier = if (parts.body.isNotBlank()) expandableModifier else Modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
      ) {
        // A running step always shows the spinner. A finished one shows a chevron if it has a
        // body, otherwise a static brain icon.
        if (status.value == StepStatus.IN_PROGRESS) {
          ProgressIndicator()
        } else {
          if (parts.body.isNotBlank()) {
            ChevronIcon(isExpanded)
          } else {
            Icon(AIATheme.icons.brainIcon, AIAAgentsFrontendBundle.message("aia.agents.thinking"), tint = color)
          }
        }

        // An extracted title wins; otherwise the label depends on status, and finished steps show
        // the elapsed seconds.
        val title = parts.title
                    ?: if (status.value == StepStatus.IN_PROGRESS) AIAAgentsFrontendBundle.message("aia.agents.thinking")
                    else AIAAgentsFrontendBundle.message("aia.agents.thought.for", durationSeconds)
        Text(title, color = color)
      }
    }
    // isExpanded can be true with a blank body, for example while in progress, so both checks are
    // needed.
    if (isExpanded && parts.body.isNotBlank()) {
      StyledMarkdownText(parts.body, primaryColor = color)
    }
  }
}
