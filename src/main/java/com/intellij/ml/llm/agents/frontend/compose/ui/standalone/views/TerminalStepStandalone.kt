/*
 * Renders one terminal-command step of an agent chat as a card: a state icon, a title row with
 * optional Cancel and Open links, the command with its actions above the description, and optional
 * Run and Skip buttons. Each nullable callback hides its control when null, so callers choose
 * which controls appear by which lambdas they pass. The only local state is a cancelling flag kept
 * across recompositions.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.ProgressIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.DisplayCommandWithActions
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.RunCommandButton
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.SkipButton
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.TextContainer
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Link
import org.jetbrains.jewel.ui.component.Text

@Composable
public fun TerminalStep(
  description: String,
  command: String,
  isRunning: Boolean,
  isWaitingForApproval: Boolean,
  actionNames: List<String>? = listOf(),
  onActionClick: ((Int) -> Unit)? = { },
  onStopClick: (() -> Unit)? = null,
  onOpenTerminalClick: (() -> Unit)? = null,
  onApproveActionClick: (() -> Unit)? = null,
  onSkipActionClick: (() -> Unit)? = null,
): Unit {
  // Remembered per call site and never reset here, so after one Cancel click the link stays
  // disabled as "Cancelling" until this step leaves the composition, even if isRunning later turns
  // false.
  var isCancelling: Boolean by remember { mutableStateOf(value = false) }
  ChatMessageCard(
    icon = {
      if (isRunning) {
        // isRunning wins over isWaitingForApproval, so a running step shows the spinner even while
        // approval is pending.
        ProgressIndicator()
      } else {
        Icon(
          key = if (isWaitingForApproval) AIATheme.icons.pauseState else AIATheme.icons.terminal,
          contentDescription = if (isWaitingForApproval) "Pause" else "Terminal",
        )
      }
    },
    titleContent = {
      Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        Text(
          text = "Terminal",
          fontFamily = AIATheme.fonts.textFont,
        )
        if (onStopClick != null) {
          // The flag is set before onStopClick runs, which disables the link at once so a second
          // click cannot call onStopClick again.
          Link(
            if (isCancelling) "Cancelling" else "Cancel Step",
            onClick = {
              isCancelling = true
              onStopClick()
            },
            enabled = !isCancelling,
          )
        }
        // The weighted spacer takes the leftover width, pushing the Open link to the row's right
        // end.
        Spacer(Modifier.weight(1f))
        if (onOpenTerminalClick != null) {
          Box {
            Link(
              "Open",
              onClick = onOpenTerminalClick,
            )
          }
        }
      }
    },
    bodyContent = {
      Column {
        // A blank command, such as "" or "   ", skips this block and its 8dp gap; null actionNames
        // or onActionClick fall back to an empty list or a no-op.
        if (command.isNotBlank()) {
          DisplayCommandWithActions(
            command = command,
            onActionPerformed = onActionClick ?: {},
            actionNames = actionNames ?: emptyList(),
          )
          Spacer(modifier = Modifier.height(8.dp))
        }
        TextContainer(description)
      }
    },
    footerContent = {
      if (onApproveActionClick != null) {
        // Run and Skip are shown independently, so the footer may hold both, one or neither.
        RunCommandButton(onClick = onApproveActionClick)
      }
      if (onSkipActionClick != null) {
        SkipButton(onClick = onSkipActionClick)
      }
    },
  )
}
