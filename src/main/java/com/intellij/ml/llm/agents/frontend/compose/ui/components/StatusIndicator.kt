/*
 * Shows a step's status as an icon and a localized label in one row, with an optional cancel link
 * beside them. Each StepStatus maps to bundle text and to an icon: a checkmark, a progress
 * spinner, or a close icon. The flow-based overload collects a StateFlow and passes the current
 * status to the text-and-icon overload, showing the cancel link only while the status is
 * IN_PROGRESS.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.ProgressIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ActionWithIcon
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import com.intellij.ml.llm.aui.events.api.StepStatus

import kotlinx.coroutines.flow.StateFlow

import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.component.Icon

/**
 * REJECTED uses the "skipped" text. The when has no else branch, so a new StepStatus value needs a
 * branch here.
 */
fun StepStatus.toPresentableString(): String =
  when (this) {
    StepStatus.COMPLETED -> AIAAgentsFrontendBundle.message("aia.agents.file.change.status.completed.text")
    StepStatus.IN_PROGRESS -> AIAAgentsFrontendBundle.message("aia.agents.file.change.status.in_progress.text")
    StepStatus.REJECTED -> AIAAgentsFrontendBundle.message("aia.agents.file.change.status.skipped.text")
    StepStatus.CANCELED -> AIAAgentsFrontendBundle.message("aia.agents.file.change.status.canceled.text")
    StepStatus.FAILED -> AIAAgentsFrontendBundle.message("aia.agents.file.change.status.failed.text")
  }

@Composable
fun StepStatus.toStatusIcon(color: Color) {
  // The content description is the lowercased enum name, for example "failed".
  when (this) {
    StepStatus.COMPLETED -> Icon(
      key = AIATheme.icons.checkedIcon,
      contentDescription = this.name.lowercase(),
      modifier = Modifier.testTag("StatusIcon"),
      tint = color,
    )

    // The spinner does not use the color tint.
    StepStatus.IN_PROGRESS -> ProgressIndicator(modifier = Modifier.testTag("InProgressIcon"))
    StepStatus.REJECTED, StepStatus.CANCELED, StepStatus.FAILED -> Icon(
      key = AIATheme.icons.closeIcon,
      contentDescription = this.name.lowercase(),
      modifier = Modifier.testTag("StatusIcon"),
      tint = color,
    )
  }
}

@Composable
fun StatusIndicator(
  text: String,
  icon: @Composable () -> Unit,
  color: Color = AIATheme.colors.steps.statusIndicatorColor,
  cancelAction: ActionWithIcon? = null,
) {
  // Parts of the row that are not given an explicit color take the default foreground from here.
  CompositionLocalProvider(LocalContentColor provides AIATheme.colors.general.defaultForeground) {
    Row(
      horizontalArrangement = Arrangement.spacedBy(12.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // Both the label box and the link align by first baseline, so their text sits on one line
      // whatever the icon's height.
      Box(Modifier.alignBy(FirstBaseline)) {
        TextWithIconCenter(
          icon = icon,
          textContent = { FooterStyledText(text = text, color = color) },
        )
      }
      if (cancelAction != null) {
        LinkAction(
          text = cancelAction.title,
          onClick = cancelAction.execute,
          modifier = Modifier.alignBy(FirstBaseline),
        )
      }
    }
  }
}

@Composable
fun StatusIndicator(
  statusFlow: StateFlow<StepStatus>,
  color: Color = AIATheme.colors.steps.statusIndicatorColor,
  cancelAction: ActionWithIcon? = null,
) {
  // The status value is read in this scope, so each new status recomposes the label, icon and link
  // together.
  val status = statusFlow.collectAsState()
  StatusIndicator(
    status.value.toPresentableString(),
    { status.value.toStatusIcon(color) },
    color,
    if (status.value == StepStatus.IN_PROGRESS) cancelAction else null,
  )
}
