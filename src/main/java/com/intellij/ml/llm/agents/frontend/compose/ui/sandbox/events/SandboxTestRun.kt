/*
 * Builds a sandbox form for editing a test-run message block and reports every edit to a callback.
 * One held TestRunBlockUpdatedEvent is the shared state. Derived states read it to drive the
 * controls, and each control writes back a copy with a single field changed. A launched effect
 * watches that value and sends each new version to onBlockEvent.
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
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.SandboxSmallCountField
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.rememberSandboxBlockEvent
import com.intellij.ml.llm.aui.events.api.ActionInputRequest
import com.intellij.ml.llm.aui.events.api.ApproveInputRequest
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.StepStatus
import com.intellij.ml.llm.aui.events.api.TestResult
import com.intellij.ml.llm.aui.events.api.TestResultEx
import com.intellij.ml.llm.aui.events.api.TestRunBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.extensions.getRequest
import org.jetbrains.jewel.ui.component.CheckboxRow
import org.jetbrains.jewel.ui.component.Text

@Composable
internal fun SandboxTestRunBlockConfiguration(
  onBlockEvent: (MessageBlockUpdatedEvent) -> Unit,
) {
  // The holder starts as a completed, successful run of tests/ExampleTest.kt. Every edit below
  // replaces its value with a copy instead of mutating it.
  val eventHolder = rememberSandboxBlockEvent(
    AgentMessageBlockType.TestRun,
    TestRunBlockUpdatedEvent(status = StepStatus.COMPLETED, name = "tests/ExampleTest.kt", result = TestResult.SUCCESS),
  )
  with(eventHolder) {
    // This makes sure status is non-null before the derived status below unwraps it with !!. A
    // missing status becomes COMPLETED.
    if (value.status == null) value = value.copy(status = StepStatus.COMPLETED)
    // derivedStateOf recomputes only when value changes, so each flag follows the latest copy.
    // Approval is read through getRequest, not through the approvalRequest field that the checkbox
    // writes.
    val requiresApproval by remember { derivedStateOf { value.getRequest() != null } }
    val canBeCancelled by remember { derivedStateOf { value.cancelRequest != null } }
    val status by remember { derivedStateOf { value.status!! } }
    val result by remember { derivedStateOf { value.result } }
    // The fallback texts only fill the form. The event keeps null in these fields until the user
    // types something.
    val details by remember { derivedStateOf { value.details ?: "Optional details about the test run." } }
    val name by remember { derivedStateOf { value.name ?: "tests/ExampleTest.kt" } }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
      SandboxLabeledTextArea("Test name: ", name, onValueChange = { value = value.copy(name = it) })
      // Each dropdown lists every entry of its enum and copies the chosen one into its own field.
      LabeledSandboxDropdown("Result: ", TestResult.entries, selectedItem = result!!, onValueChange = { value = value.copy(result = it) })
      LabeledSandboxDropdown("Status: ", StepStatus.entries, selectedItem = status, onValueChange = { value = value.copy(status = it) })
      // Checking the box attaches a fixed approval request and unchecking clears it. That change
      // flips requiresApproval through the derived state.
      CheckboxRow(requiresApproval, onCheckedChange = { checked ->
        val approvalRequest = if (checked) ApproveInputRequest("approve-test-run") else null
        value = value.copy(approvalRequest = approvalRequest)
      }) { Text("Request approval") }
      CheckboxRow(canBeCancelled, onCheckedChange = { checked ->
        val cancelRequest = if (checked) ActionInputRequest("cancel-test-run") else null
        value = value.copy(cancelRequest = cancelRequest)
      }) { Text("Cancelable") }
      SandboxLabeledTextArea("Details: ", details, onValueChange = { value = value.copy(details = it) })
      val hasExtraInfo by remember { derivedStateOf { value.resultEx != null } }
      // Turning the summary on starts all three counts at zero. Turning it off drops resultEx,
      // which hides the count fields below.
      CheckboxRow(hasExtraInfo, onCheckedChange = { checked ->
        val extraInfo = if (checked) TestResultEx(0, 0, 0) else null
        value = value.copy(resultEx = extraInfo)
      }) { Text("Include summary") }
      if (hasExtraInfo) {
        // Each count field copies the existing summary, or a zeroed one if it is null, so changing
        // one count keeps the other two. For example, with passed 3 and failed 1, setting skipped
        // to 2 gives passed 3, failed 1, skipped 2.
        SandboxSmallCountField("Passed count: ", value.resultEx?.passed ?: 0, onValueChange = {
          val extraInfo = value.resultEx ?: TestResultEx(0, 0, 0)
          value = value.copy(resultEx = extraInfo.copy(passed = it))
        })
        SandboxSmallCountField("Failed count: ", value.resultEx?.failed ?: 0, onValueChange = {
          val extraInfo = value.resultEx ?: TestResultEx(0, 0, 0)
          value = value.copy(resultEx = extraInfo.copy(failed = it))
        })
        SandboxSmallCountField("Skipped count: ", value.resultEx?.skipped ?: 0, onValueChange = {
          val extraInfo = value.resultEx ?: TestResultEx(0, 0, 0)
          value = value.copy(resultEx = extraInfo.copy(skipped = it))
        })
      }
    }
    // Because it is keyed on Unit, the collector starts once and lives as long as this composable.
    // snapshotFlow sends the current event first, then each distinct new value, so every edit
    // reaches onBlockEvent.
    LaunchedEffect(Unit) {
      snapshotFlow { value }
        .collect { onBlockEvent(it) }
    }
  }
}
