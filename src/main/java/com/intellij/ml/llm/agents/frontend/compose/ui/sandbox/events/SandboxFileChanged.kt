/*
 * Provides a sandbox form for editing a single file-change message block and reporting each edit.
 * A remembered FileChangesBlockUpdatedEvent holds the state. Derived states read the first
 * change's path and text, the details, the approval flag and the status into the controls. Each
 * control writes a modified copy of the event back. A launched effect observes that state and
 * passes every new value to onBlockEvent.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.events

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.AgentMessageBlockType
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.LabeledSandboxDropdown
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.SandboxLabeledTextArea
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.rememberSandboxBlockEvent
import com.intellij.ml.llm.aui.events.api.ApproveInputRequest
import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.aui.events.api.FileChangesBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.StepStatus
import com.intellij.ml.llm.aui.events.api.TextFileContent
import com.intellij.ml.llm.aui.events.extensions.getRequest
import org.jetbrains.jewel.ui.component.CheckboxRow

@Composable
fun SandboxFileChangedBlockConfiguration(
  onBlockEvent: (MessageBlockUpdatedEvent) -> Unit,
) {
  // Each lateinit local is assigned below before the Column reads it. Reading one before that
  // assignment would throw.
  lateinit var filePath: State<String>
  lateinit var content: State<String>
  lateinit var requiresApproval: State<Boolean>
  lateinit var selectedStatus: State<StepStatus>
  lateinit var details: State<String>
  val initialContent = remember { TextFileContent("Some file content") }
  // This fallback path is used only when an edit finds the change list empty. It matches the
  // literal in the initial event.
  val initialPath = remember { "src/file.txt" }
  val fileChangedEvent = rememberSandboxBlockEvent(
    type = AgentMessageBlockType.FileChanged,
    initialEvent = FileChangesBlockUpdatedEvent(
      changes = listOf(FileChange(
        afterContent = initialContent,
        afterRelativePath = "src/file.txt"
      )))
  )

  // The box is checked exactly when an approval request is attached.
  requiresApproval = remember {
    derivedStateOf {
      fileChangedEvent.value.getRequest() != null
    }
  }

  selectedStatus = remember {
    derivedStateOf {
      // A null status is shown as COMPLETED, but the event keeps null until a status is picked
      // from the dropdown.
      fileChangedEvent.value.status ?: StepStatus.COMPLETED
    }
  }
  filePath = remember {
    derivedStateOf {
      fileChangedEvent.value.changes.firstOrNull()?.afterRelativePath ?: ""
    }
  }
  content = remember {
    derivedStateOf {
      // Content that is not TextFileContent shows as an empty string, and typing replaces it with
      // text content.
      fileChangedEvent.value.changes.firstOrNull()?.afterContent
        ?.let { it as? TextFileContent }
        ?.text ?: ""
    }
  }

  details = remember {
    derivedStateOf {
      fileChangedEvent.value.details ?: ""
    }
  }

  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    // Each path or content edit rebuilds changes as a one-element list from the first change, or
    // from a default one. Any later changes are dropped.
    SandboxLabeledTextArea(label = "File path: ", value = filePath.value, onValueChange = { text ->
      fileChangedEvent.value = fileChangedEvent.value.copy(
        changes = listOf(
          (fileChangedEvent.value.changes.firstOrNull() ?: FileChange(
          afterContent = initialContent,
          afterRelativePath = initialPath,
        )).copy(afterRelativePath = text)
        )
      )
    })
    SandboxLabeledTextArea(label = "Content: ", value = content.value, onValueChange = { text ->
      fileChangedEvent.value = fileChangedEvent.value.copy(
        changes = listOf(
          (fileChangedEvent.value.changes.firstOrNull() ?: FileChange(
          afterContent = initialContent,
          afterRelativePath = initialPath,
        )).copy(afterContent = TextFileContent(text = text))
        )
      )
    })

    SandboxLabeledTextArea(label = "Details: ", value = details.value, onValueChange = { text ->
      fileChangedEvent.value =
        fileChangedEvent.value.copy(details = text)
    })

    // Checking the box attaches ApproveInputRequest("0"), and unchecking sets approvalRequest to
    // null through takeIf. The derived checkbox state follows.
    CheckboxRow(requiresApproval.value, { selected ->
      fileChangedEvent.value = fileChangedEvent.value.copy(
        approvalRequest = ApproveInputRequest("0")
          .takeIf { selected }
      )
    }) {
    }
    LabeledSandboxDropdown(label = "Status: ", items = StepStatus.entries, selectedItem = selectedStatus.value, { status ->
      fileChangedEvent.value = fileChangedEvent.value.copy(status = status)
    })
  }

  // Keyed on Unit, so the collector starts once. snapshotFlow emits the current event first, then
  // each changed value, so the caller gets the initial event and every edit.
  LaunchedEffect(Unit) {
    snapshotFlow { fileChangedEvent.value }
      .collect {
        onBlockEvent(it)
      }
  }
}
