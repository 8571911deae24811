/*
 * Builds an interactive sandbox form for editing an MCP tool-step block event and passes each
 * edited version to a callback. One remembered event state holds the value. Derived states read
 * display flags from it, and each control writes back a copy of the event with one field changed.
 * A launched effect observes that state and forwards every new value to onBlockEvent.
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
import com.intellij.ml.llm.aui.events.api.McpBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.StepStatus
import com.intellij.ml.llm.aui.events.extensions.getRequest
import org.jetbrains.jewel.ui.component.CheckboxRow

@Composable
fun SandboxMcpBlockConfiguration(onBlockEvent: (MessageBlockUpdatedEvent) -> Unit) {
  val defaultDetailsMarkdown = """
      # MCP Step Details

      This is a sample markdown block for MCP details. You can use:

      - Lists
      - `inline code`
      - Links: [JetBrains](https://www.jetbrains.com)

      ```bash
      echo "example"
      ```
  """.trimIndent()
  val mcpEvent = rememberSandboxBlockEvent(AgentMessageBlockType.Mcp, McpBlockUpdatedEvent(toolName = "Some Mcp Tool"))
  // The approval checkbox reads getRequest() rather than the approvalRequest field that its
  // handler writes.
  val requiresApproval by remember { derivedStateOf { mcpEvent.value.getRequest() != null } }
  val canBeCancelled by remember { derivedStateOf { mcpEvent.value.cancelRequest != null } }
  // A null status is shown as COMPLETED in the dropdown but is not written into the event until a
  // status is picked.
  val selectedStatus by remember { derivedStateOf { mcpEvent.value.status ?: StepStatus.COMPLETED } }
  val hasDetails by remember { derivedStateOf { mcpEvent.value.details != null } }
  // With no details, the default markdown is only displayed here; the event keeps null.
  val details by remember { derivedStateOf { mcpEvent.value.details ?: defaultDetailsMarkdown } }

  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    SandboxLabeledTextArea(
      label = "Tool Name: ",
      value = mcpEvent.value.toolName,
      onValueChange = { mcpEvent.value = mcpEvent.value.copy(toolName = it) }
    )
    // Checking attaches an ApproveInputRequest with id "0", and unchecking clears the request to
    // null.
    CheckboxRow(
      checked = requiresApproval,
      onCheckedChange = {
        val approvalRequest = if (it) ApproveInputRequest(id = "0") else null
        mcpEvent.value = mcpEvent.value.copy(approvalRequest = approvalRequest)
      },
      content = {}
    )
    // This toggles the cancel request the same way, using an ActionInputRequest.
    CheckboxRow(
      checked = canBeCancelled,
      onCheckedChange = {
        val cancelRequest = if (it) ActionInputRequest(id = "0") else null
        mcpEvent.value = mcpEvent.value.copy(cancelRequest = cancelRequest)
      },
      content = {}
    )
    LabeledSandboxDropdown<StepStatus>(
      label = "Status: ",
      items = StepStatus.entries,
      selectedItem = selectedStatus,
      onValueChange = { mcpEvent.value = mcpEvent.value.copy(status = it) }
    )
    // Re-checking keeps any existing details and otherwise restores the default text. Unchecking
    // sets details to null, which hides the text area below.
    CheckboxRow(
      checked = hasDetails,
      onCheckedChange = { mcpEvent.value = if (it) mcpEvent.value.copy(details = mcpEvent.value.details ?: defaultDetailsMarkdown) else mcpEvent.value.copy(details = null) },
      content = {}
    )
    if (hasDetails) {
      SandboxLabeledTextArea(
        label = "Details: ",
        value = details,
        onValueChange = { mcpEvent.value = mcpEvent.value.copy(details = it) }
      )
    }
  }
  // Report every change of the edited event to the caller
  LaunchedEffect(Unit) {
    // snapshotFlow emits the current event first and then each later value that differs from the
    // previous one, so the caller starts with the initial event.
    snapshotFlow { mcpEvent.value }
      .collect { onBlockEvent(it) }
  }
}
