/*
 * A sandbox editor for a question block event. It seeds an AskRequestUpdatedEvent with sample text
 * and IN_PROGRESS status, then lets the user change the title, the question and the status. Each
 * edit stores a modified copy back into the remembered state, and a launched effect passes each
 * new value to onBlockEvent.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.events

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.AgentMessageBlockType
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.SandboxLabeledTextArea
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.rememberSandboxBlockEvent
import com.intellij.ml.llm.aui.events.api.AskInputRequest
import com.intellij.ml.llm.aui.events.api.AskRequestUpdatedEvent
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.StepStatus
import org.jetbrains.jewel.ui.component.CheckboxRow
import org.jetbrains.jewel.ui.component.Text

private const val initialTitle = "I need help understanding how type hints are converted to links in signature mode."

/**
 * Raw string without trimIndent, so the question begins with a newline and keeps its indentation
 * exactly as written.
 */
private const val initialQuestion = """
  I've found that:

1. In FunctionDocumenter.format_args, the signature is formatted using stringify_signature

2. We modified stringify in sphinx.util.typing to handle both None and NoneType consistently

3. However, in the HTML output, we see that int is properly linked but None is not:

```css
.note
    font-size smallest-text-size // Makes text smaller using a predefined variable
    opacity opacity-2 // Reduces opacity using a predefined variable
    &:last-child // Special rule for the last note element
        margin 0 // Removes margin from the last note
```
"""

@Composable
fun SandboxQuestionView(onBlockEvent: (MessageBlockUpdatedEvent) -> Unit) {
    var questionEvent: AskRequestUpdatedEvent by rememberSandboxBlockEvent(
        AgentMessageBlockType.Question,
        AskRequestUpdatedEvent(title = initialTitle, askRequest = AskInputRequest("1", initialQuestion), status = StepStatus.IN_PROGRESS)
    )
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        SandboxLabeledTextArea("Title: ", questionEvent.title, onValueChange = { questionEvent = questionEvent.copy(title = it) })
        // The request is rebuilt with the same id "1" as the initial one, so editing the text
        // never changes the request id.
        SandboxLabeledTextArea("Text: ", questionEvent.askRequest.question, onValueChange = { questionEvent = questionEvent.copy(askRequest = AskInputRequest("1", it)) })
        // Checked means IN_PROGRESS and unchecking sets COMPLETED. Any other status shows as
        // unchecked.
        CheckboxRow(checked = questionEvent.status == StepStatus.IN_PROGRESS, onCheckedChange = {
            questionEvent = questionEvent.copy(status = if (it) StepStatus.IN_PROGRESS else StepStatus.COMPLETED)
        }) {
            Text("In progress (awaiting response)")
        }
    }

    // Forwards every change of the edited event to the caller
    LaunchedEffect(Unit) {
        // snapshotFlow emits the current value first, so the initial event is also sent. After
        // that it emits only when a copy is unequal to the previous value.
        snapshotFlow { questionEvent }.collect { onBlockEvent(it) }
    }
}
