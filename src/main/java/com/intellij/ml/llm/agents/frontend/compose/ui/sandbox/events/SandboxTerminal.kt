/*
 * Builds a sandbox panel that edits one TerminalBlockUpdatedEvent and reports each new version to
 * the caller through onBlockEvent. Every control reads a flag or value derived from the current
 * event. Edits write back by replacing the whole event with a copy that changes a single field. A
 * LaunchedEffect at the end turns that state into a snapshot flow, so the caller gets the first
 * event and every later change. Fallback text fills the details area while the event leaves it
 * null.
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
import com.intellij.ml.llm.aui.events.api.MenuItem
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.StepStatus
import com.intellij.ml.llm.aui.events.api.TerminalBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.extensions.getRequest
import org.jetbrains.jewel.ui.component.CheckboxRow
import org.jetbrains.jewel.ui.component.Text

/**
 * Sample output that is copied into the event when the Output checkbox is turned on and no output
 * is set yet; repeat(3) joins three copies with no separator between them.
 */
private val defaultTerminalOutput =
  """$ pwd
/Users/you/project/Users/you/project/Users/you/project/Users/you/project

$ ./gradlew build
> Task :compileKotlin
> Task :compileJava
> Task :test

BUILD SUCCESSFUL in 3s
3 actionable tasks: 3 executed

$ git status
On branch feature/terminal-output On branch feature/terminal-output On branch feature/terminal-output 
nothing to commit, working tree clean

$ echo "done"
done""".repeat(3)

@Composable
fun SandboxTerminalBlockConfiguration(onBlockEvent: (MessageBlockUpdatedEvent) -> Unit) {
  // Every control below reads this value and replaces it; the starting event sets only the
  // command, so all optional fields begin unset.
  val terminalEvent = rememberSandboxBlockEvent(
    type = AgentMessageBlockType.Terminal,
    initialEvent = TerminalBlockUpdatedEvent(command = "echo 'Hello from Terminal'")
  )

  // The box is checked when getRequest() returns a request, not when approvalRequest is non-null,
  // so it shows whatever that extension reports for the event.
  val isApprovableTerminalBlock by remember {
    derivedStateOf { terminalEvent.value.getRequest() != null }
  }

  val isCancellableTerminalBlock by remember { derivedStateOf { terminalEvent.value.cancelRequest != null } }

  val isOpenTerminalBlock by remember { derivedStateOf { terminalEvent.value.openTerminal != null } }

  val isMenuItemsBlock by remember {
    derivedStateOf {
      // A null list and an empty list both leave the box unchecked; unchecking writes emptyList()
      // rather than null.
      terminalEvent.value.menuItems?.isNotEmpty() ?: false
    }
  }
  val selectedTerminalState by remember {
    derivedStateOf {
      // A null status is shown as COMPLETED in the dropdown, but COMPLETED is not written into the
      // event until the user picks an entry.
      terminalEvent.value.status ?: StepStatus.COMPLETED
    }
  }

  val isOutputPresent by remember {
    derivedStateOf {
      terminalEvent.value.output != null
    }
  }

  val output by remember {
    derivedStateOf {
      terminalEvent.value.output ?: defaultTerminalOutput
    }
  }

  val details by remember {
    derivedStateOf {
      // While the event's details is null, the text area shows this placeholder, yet the events
      // sent out still carry null details until the user types.
      terminalEvent.value.details ?: "This is a sample paragraph of text used as default details. It demonstrates placeholder content for the sandbox terminal."
    }
  }

  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    // A null command is shown as an empty string; the first edit stores a non-null command.
    SandboxLabeledTextArea(
      label = "Command: ",
      value = terminalEvent.value.command ?: "",
      onValueChange = { newCommand ->
        terminalEvent.value = terminalEvent.value.copy(command = newCommand)
      }
    )

    CheckboxRow(checked = isApprovableTerminalBlock,
                onCheckedChange = { willRequestApproval ->

                  terminalEvent.value = terminalEvent.value.copy(
                    approvalRequest = if (willRequestApproval) {
                      ApproveInputRequest(id = "0")
                    }
                    else {
                      null
                    }
                  )


                }) {
      Text("Approvable block (has approval request)")
    }


    CheckboxRow(checked = isMenuItemsBlock, onCheckedChange = { willSetMenuItems ->

      terminalEvent.value = terminalEvent.value.copy(
        menuItems = if (willSetMenuItems) {
          listOf(MenuItem(title = "Test", ActionInputRequest("test")), MenuItem(title = "Test2", ActionInputRequest("test2")))
        }
        else {
          emptyList()
        }
      )
    }) {
      Text("menuItems (optional)")
    }


    CheckboxRow(checked = isOpenTerminalBlock, onCheckedChange = { willOpenTerminal ->

      terminalEvent.value = terminalEvent.value.copy(
        openTerminal = if (willOpenTerminal) {
          ActionInputRequest(id = "open-terminal")
        }
        else {
          null
        }
      )
    }) {
      Text("OpenTerminal (optional)")
    }

    CheckboxRow(checked = isCancellableTerminalBlock,
                onCheckedChange = { willBeCancellable ->
                  terminalEvent.value = terminalEvent.value.copy(
                    cancelRequest = if (willBeCancellable) {
                      ActionInputRequest(id = "0")
                    }
                    else {
                      null
                    }
                  )

                }) {
      Text("Cancellable block (can be cancelled by user)")
    }


    // StepStatus.entries offers every enum constant, and picking one always writes a non-null
    // status.
    LabeledSandboxDropdown(label = "Status: ", items = StepStatus.entries, selectedItem = selectedTerminalState, onValueChange = { newState ->
      terminalEvent.value = terminalEvent.value.copy(
        status = newState
      )
    })
    CheckboxRow(checked = isOutputPresent, onCheckedChange = { willSetOutput ->
      terminalEvent.value = if (willSetOutput) {
        // Turning output on keeps any existing text and otherwise seeds defaultTerminalOutput, so
        // the Output area below appears already filled; turning it off writes null, which hides
        // that area.
        terminalEvent.value.copy(
          output = terminalEvent.value.output ?: defaultTerminalOutput
        )
      }
      else {
        terminalEvent.value.copy(
          output = null
        )
      }
    }) {
      Text("Output (optional)")
    }
    SandboxLabeledTextArea(
      label = "Details: ",
      value = details,
      onValueChange = { newDetails ->
        terminalEvent.value = terminalEvent.value.copy(details = newDetails)
      }
    )
    // This area is shown only while output is non-null, so it always shows the event's own text.
    if (isOutputPresent) {
      SandboxLabeledTextArea(
        label = "Output: ",
        value = output,
        onValueChange = { newOutput ->
          terminalEvent.value = terminalEvent.value.copy(
            output = newOutput
          )
        }
      )
    }
  }
  // Keyed on Unit, so the collection starts once when this composable enters the composition and
  // is not restarted on recomposition. The snapshot flow emits the current event first, then a new
  // event after an edit only when it is not equal to the last one emitted.
  LaunchedEffect(Unit) {
    snapshotFlow { terminalEvent.value }.collect {
      onBlockEvent(it)
    }
  }
}
