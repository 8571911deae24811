/*
 * Renders an agent step that lists the files it read. ReadFilesBlockView collects the step's
 * status, approval actions and menu actions from the view model. When approval actions exist it
 * shows an approvable card with header actions and a warning panel. Otherwise it shows a dimmed
 * inactive view with a status icon. Both branches reuse ReadFilesBlockContent, which picks a label
 * from the status and lays out the clickable file chips through Files.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.components.DefaultHeaderWarningBlock
import com.intellij.ml.llm.agents.frontend.compose.ui.components.HeaderActionsBlock
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StepHeaderLayout
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.ProgressIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FileViewModel
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import com.intellij.ml.llm.aui.events.api.StepStatus
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

@Composable
fun ReadFilesBlockView(readFilesVm: AgentMessageBlockViewModel.ReadFilesViewModel) {
  // This status value is read only by StatusIcon in the inactive branch; ReadFilesBlockContent
  // collects the same flow itself.
  val status by readFilesVm.status.collectAsState()
  val approvalActions by readFilesVm.approvalActions().collectAsState()
  val menuActions by readFilesVm.menuActions().collectAsState()

  DisableSelection {
    // A non-null approvalActions selects the approvable card, and null falls through to the
    // inactive rendering, so the layout switches when the flow changes.
    if (approvalActions != null) {
      ApprovableStepCard(
        statusFlow = readFilesVm.status,
        titleComponent = {
          StepHeaderLayout(
            icon = { Icon(key = AllIconsKeys.General.Show, contentDescription = null) },
            titleContent = {
              ReadFilesBlockContent(readFilesVm, Color.Unspecified)
            },
            actionPanel = {
              HeaderActionsBlock(menuActions)
            },
            warningPanel = {
              DefaultHeaderWarningBlock(approvalActions, readFilesVm.status)
            },
          )
        },
        approval = approvalActions,
      )
    }
    else {
      // The same inactive colour is passed to the title content and the status icon, so the text,
      // icon and view foreground match.
      val contentColor = AIATheme.colors.general.inactiveForeground
      InactiveEventView(
        statusFlow = readFilesVm.status,
        titleComponent = {
          ReadFilesBlockContent(readFilesVm, AIATheme.colors.general.inactiveForeground)
        },
        stepStatusIcon = {
          StatusIcon(status, AIATheme.colors.general.inactiveForeground)
        },
        foregroundColor = contentColor,
      )
    }
  }
}

@Composable
private fun ReadFilesBlockContent(readFilesVm: AgentMessageBlockViewModel.ReadFilesViewModel,
                                  color: Color) {
  val status by readFilesVm.status.collectAsState()
  val files by readFilesVm.files.collectAsState()

  Row(
    verticalAlignment = Alignment.Top,
    horizontalArrangement = Arrangement.spacedBy(4.dp)) {
    // The when has no else, so a new StepStatus value will not compile until it is handled here;
    // all four finished states share the "done" label.
    val filesText = when (status) {
      StepStatus.COMPLETED,
      StepStatus.REJECTED,
      StepStatus.CANCELED,
      StepStatus.FAILED -> AIAAgentsFrontendBundle.message("aia.agents.read.file.done")

      StepStatus.IN_PROGRESS -> AIAAgentsFrontendBundle.message("aia.agents.read.file.in.progress")
    }

    Text(
      modifier = Modifier.alignByBaseline(),
      text = filesText,
      color = color
    )

    // The chips sit in the same Row to the right of the label, and wrapping happens only inside
    // the FlowRow.
    Files(files)
  }
}

@Composable
private fun Files(files: List<FileViewModel>) {
  // Chips wrap onto further lines with 4dp between chips and 2dp between lines.
  FlowRow(
    horizontalArrangement = Arrangement.spacedBy(4.dp),
    verticalArrangement = Arrangement.spacedBy(2.dp),
  ) {
    files.forEach { f ->
      run {
        val backgroundColor = AIATheme.colors.inlineCode.background
        // Background and clickable come before padding, so both the rounded fill and the click
        // target include the 4dp side padding.
        Box(
          modifier = Modifier
            .background(backgroundColor, RoundedCornerShape(4.dp))
            .pointerHoverIcon(PointerIcon.Hand, true)
            .clickable(onClick = { f.openFile() })
            .padding(horizontal = 4.dp),
          contentAlignment = Alignment.TopStart
        ) {
          // Keying remember on relativePath reruns extractFileName only when the path changes, not
          // on every recomposition.
          val fileName = remember(f.file.relativePath) { extractFileName(f.file.relativePath) }
          Text(
            text = fileName,
            modifier = Modifier.align(Alignment.Center),
            color = AIATheme.colors.file.foreground
          )
        }
      }
    }
  }
}

@Composable
private fun StatusIcon(status: StepStatus,
                       color: Color) {
  when (status) {
    // The completed icon reuses the eye icon shown in the approvable header.
    StepStatus.COMPLETED -> {
      Icon(AllIconsKeys.General.Show, AIAAgentsFrontendBundle.message("aia.agents.file.status.completed.text"), tint = color)
    }

    StepStatus.REJECTED, StepStatus.CANCELED, StepStatus.FAILED -> {
      // The accessibility text is the enum name in lower case, so FAILED is read out as "failed".
      Icon(AllIconsKeys.General.Close, status.name.lowercase(), tint = color)
    }

    // The in-progress spinner takes no tint, so it ignores the colour passed in.
    StepStatus.IN_PROGRESS -> ProgressIndicator()
  }
}
