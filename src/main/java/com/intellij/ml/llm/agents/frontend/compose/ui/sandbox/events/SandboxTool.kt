/*
 * Builds a form for editing a sample tool block event and reports each edited event to the caller.
 * One remembered state holds the event. Derived values read it to set the controls, and each
 * control's callback stores a modified copy back into that state. A snapshot flow watching the
 * state then passes every new event to onBlockEvent.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.events

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.AgentMessageBlockType
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.LabeledSandboxDropdown
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.SandboxLabeledTextArea
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.rememberSandboxBlockEvent
import com.intellij.ml.llm.aui.events.api.ActionInputRequest
import com.intellij.ml.llm.aui.events.api.ApproveInputRequest
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.StepStatus
import com.intellij.ml.llm.aui.events.api.ToolBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ToolType
import com.intellij.ml.llm.aui.events.extensions.getRequest
import org.jetbrains.jewel.ui.component.CheckboxRow
import org.jetbrains.jewel.ui.component.Text

@Composable
public fun SandboxToolBlockConfiguration(onBlockEvent: (MessageBlockUpdatedEvent) -> Unit) {
  // Edits never mutate the stored event; each one assigns a new copy, so a change is seen as a new
  // state value by the derived flags and by the flow at the end.
  val toolEvent = rememberSandboxBlockEvent<ToolBlockUpdatedEvent>(
    AgentMessageBlockType.Tool,
    ToolBlockUpdatedEvent(
      text = "Tool execution",
      toolType = ToolType.Build,
    ),
  )

  // Each derived flag is computed again only when toolEvent.value changes, so the checkboxes stay
  // in step with whatever event is stored.
  val requiresApproval by remember {
    derivedStateOf {
      toolEvent.value.getRequest() != null
    }
  }
  val canBeCancelled by remember {
    derivedStateOf {
      toolEvent.value.cancelRequest != null
    }
  }

  val selectedStatus by remember {
    derivedStateOf {
      // A null status is shown as COMPLETED, but nothing is written back. The event keeps status
      // null until a value is picked in the dropdown.
      toolEvent.value.status ?: StepStatus.COMPLETED
    }
  }

  val details by remember {
    derivedStateOf {
      toolEvent.value.details ?: ""
    }
  }

  val build by remember {
    derivedStateOf {
      // Unchecking stores a null toolType rather than another type, so any non-Build type also
      // shows as unchecked.
      toolEvent.value.toolType == ToolType.Build
    }
  }

  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    SandboxLabeledTextArea(label = "Text: ", value = toolEvent.value.text, onValueChange = {
      toolEvent.value = toolEvent.value.copy(text = it)
    })
    SandboxLabeledTextArea(label = "Details: ", value = details, onValueChange = {
      toolEvent.value = toolEvent.value.copy(details = it)
    })

    CheckboxRow(
      checked = requiresApproval,
      onCheckedChange = {
        toolEvent.value = toolEvent.value.copy(approvalRequest = if (it) ApproveInputRequest(id = "0") else null)
      },
    ) {
      Text("Requires approval")
    }
    CheckboxRow(
      checked = canBeCancelled,
      onCheckedChange = {
        toolEvent.value = toolEvent.value.copy(cancelRequest = if (it) ActionInputRequest(id = "0") else null)
      },
    ) {
      Text("Can be cancelled")
    }

    CheckboxRow(
      checked = build,
      onCheckedChange = {
        toolEvent.value = toolEvent.value.copy(toolType = if (it) ToolType.Build else null)
      },
    ) {
      Text("Build tool")
    }

    LabeledSandboxDropdown(
      label = "Status: ",
      items = StepStatus.entries,
      selectedItem = selectedStatus,
      onValueChange = {
        toolEvent.value = toolEvent.value.copy(status = it)
      },
    )
  }

  // Forward every change of the edited event to the caller.
  LaunchedEffect(Unit) {
    // snapshotFlow emits the current event first, then each new value that differs from the
    // previous one. Assigning an equal copy emits nothing.
    snapshotFlow {
      toolEvent.value
    }.collect {
      onBlockEvent(it)
    }
  }
}
