/*
 * Shows an agent's choice request as a status icon next to an optional bold title, with choice
 * buttons only while the step is in progress. The view collects the view model's status flow as
 * Compose state, so a status change recomposes the block, swaps the icon and removes the buttons.
 * ChoiceButtonBlock wraps each choice in a ButtonItem and passes them to ButtonBlock.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.compose.model.ChoiceRequestElement
import com.intellij.ml.llm.agents.frontend.compose.ui.components.ButtonItem
import com.intellij.ml.llm.agents.frontend.compose.ui.components.ButtonBlock
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.ProgressIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.theming.ProvideAIAssistantMarkdownStyling
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import com.intellij.ml.llm.aui.events.api.StepStatus

import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

@Composable
fun ChoiceRequestBlockView(choiceRequest: AgentMessageBlockViewModel.ChoiceRequestViewModel) {
  // Later reads of status.value subscribe this composable, so each new status redraws the icon and
  // button area.
  val status = choiceRequest.status.collectAsState()
  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    Row(
      horizontalArrangement = Arrangement.spacedBy(6.dp),
      verticalAlignment = Alignment.Top
    ) {
      StatusIcon(status.value)
      Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        ProvideAIAssistantMarkdownStyling(blockTextColor = AIATheme.colors.general.inactiveForeground) {
          // A title that is empty or only whitespace skips the title row.
          if (choiceRequest.title.isNotBlank()) {
            FlowRow(
              horizontalArrangement = Arrangement.spacedBy(4.dp),
              verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
              Text(text = choiceRequest.title, fontWeight = FontWeight.Bold)
            }
          }
        }
        // Buttons exist only in IN_PROGRESS. Any other status removes them, so a finished request
        // offers no choices.
        if (status.value === StepStatus.IN_PROGRESS) {
          ChoiceButtonBlock(choiceRequest.choices)
        }
      }
    }
  }
}

private fun createButton(e: ChoiceRequestElement): ButtonItem {
  // The choice name is both the label and the third argument. The action runs only inside the
  // click lambda, not when the button is built.
  return ButtonItem(e.name, { e.action() }, e.name)
}

// The first choice becomes the primary button, the rest are secondary.
@Composable
fun ChoiceButtonBlock(choices: List<ChoiceRequestElement>) {
  // An empty list draws nothing and guards first(), which would throw on an empty list.
  if (choices.isEmpty()) return

  val primary = createButton(choices.first())
  // For choices A, B, C, A is primary and [B, C] are secondary. A single choice gives subList(1,
  // 1), which is empty.
  val secondary = choices.subList(1, choices.size).map { createButton(it) }

  ButtonBlock(secondary, primary)
}

@Composable
private fun StatusIcon(status: StepStatus) {
  when (status) {
    StepStatus.COMPLETED -> {
      Icon(AllIconsKeys.Actions.Checked, AIAAgentsFrontendBundle.message("aia.agents.file.status.completed.text"))
    }

    StepStatus.IN_PROGRESS -> {
      ProgressIndicator()
    }

    StepStatus.REJECTED, StepStatus.CANCELED, StepStatus.FAILED -> {
      // The description comes from the enum name, so FAILED gives "failed", not bundle text.
      Icon(AllIconsKeys.General.Close, status.name.lowercase())
    }
  }
}
