/*
 * Builds a sandbox panel that edits a ResultBlockUpdatedEvent and forwards each new value of it to
 * onBlockEvent. The markdown text, the cancelled flag and generated lists of changed and new
 * FileChange entries sit in remembered state. Count steppers grow or shrink those lists, and an
 * effect merges them into the event's changes whenever a list or the "Include changes" toggle
 * changes. A second effect watches the event state through snapshotFlow, so an edit from any
 * control reaches the callback.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.events

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.AgentMessageBlockType
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.SandboxLabeledTextArea
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.SandboxSmallCountField
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.rememberSandboxBlockEvent
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.Button
import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ResultBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.TextFileContent
import org.intellij.lang.annotations.Language
import org.jetbrains.jewel.ui.component.CheckboxRow
import org.jetbrains.jewel.ui.component.Text

/**
 * Long markdown sample with H5/H6 headings and two code fences; `${'$'}` in the JavaScript fence
 * produces a literal dollar sign, so the template literal is not taken as Kotlin string
 * interpolation.
 */
@Language("Markdown") private val defaultResultMarkdown =
    """
##### Result Summary (H5)
This block renders the result of the agent task. Below is a long markdown sample with multiple headings and code examples.

###### Goals (H6)
- Provide controls to tweak attached changes
- Pre-fill result text with realistic markdown

###### Details (H6)
You can edit this text to test rendering and layout behaviour.

###### Notes (H6)
Inline code like `val x = 42` should render properly.

###### Small Heading (H6)
Lists, code fences, and headings of various sizes are included.

###### Tiny Heading (H6)
End of heading levels.

---

```kotlin
// Kotlin example
fun median(nums: IntArray): Double {
  val sorted = nums.sorted()
  val n = sorted.size
  return if (n % 2 == 1) sorted[n / 2].toDouble()
  else (sorted[n/2 - 1] + sorted[n/2]) / 2.0
}
```

```javascript
// JavaScript example
function greet(name) {
  console.log(`Hello, ${'$'}{name}!`);
}
```
"""

// Shorter markdown sample
@Language("Markdown") private val defaultResultMarkdown1 =
    """
###### Goals (H6)
- Provide controls to tweak attached changes

```kotlin
// Kotlin example
fun median(nums: IntArray): Double {
  return if (n % 2 == 1) sorted[n / 2].toDouble()
  else (sorted[n/2 - 1] + sorted[n/2]) / 2.0
}
```
"""

@Composable
fun SandboxResultBlockConfiguration(onBlockEvent: (MessageBlockUpdatedEvent) -> Unit) {
  // Holds the current event; every control replaces it with a copy, never mutating it. It starts
  // with the long sample and no changes, and the sync effect below fills in the changes after the
  // first composition.
  val resultEvent = rememberSandboxBlockEvent(
    AgentMessageBlockType.Result,
    ResultBlockUpdatedEvent(result = defaultResultMarkdown, changes = emptyList()),
    true,
  )

  // Diff list sandbox controls
  val showChanges = remember { mutableStateOf(true) }
  // Mirrors the event's cancelled flag so the checkbox can show it.
  val isCancelled = remember { mutableStateOf(false) }
  // Index for the next generated file; it sets that file's line count and, for new files, the
  // "#idx" header.
  val changedCounter = remember { mutableIntStateOf(1) }
  val newCounter = remember { mutableIntStateOf(1) }

  val readableNames = listOf("Main", "Utils", "Service", "Repository", "Controller")

  fun genChanged(idx: Int = changedCounter.intValue): FileChange {
    val before = (1..(5 + (idx % 7))).joinToString("\n") { "before line $it" }
    val after = (1..(5 + (idx % 7))).joinToString("\n") { line ->
      if (line % 2 == 0) "after line $line changed" else "before line $line"
    }
    val base = readableNames.random()
    val path = "src/$base.kt"
    return FileChange(
      beforeContent = TextFileContent(before),
      afterContent = TextFileContent(after),
      beforeRelativePath = path,
      afterRelativePath = path
    )
  }

  // Builds an added file with null before content and null before path: one header line plus 3 +
  // idx % 5 declarations; for example, idx 7 gives val v0 through val v4.
  fun genNew(idx: Int = newCounter.intValue): FileChange {
    val after = StringBuilder().apply {
      appendLine("// Auto-generated new file #$idx")
      val lines = 3 + (idx % 5)
      repeat(lines) { appendLine("val v$it = $it") }
    }.toString()
    val base = readableNames.random()
    val path = "src/$base.kt"
    return FileChange(
      beforeContent = null,
      afterContent = TextFileContent(after),
      beforeRelativePath = null,
      afterRelativePath = path
    )
  }

  // The initial lists use indices 1..7 and 1..3, passed in directly rather than read from the
  // counters.
  val changedFiles = remember { mutableStateOf(List(7) { genChanged(it + 1) }) }
  val newFiles = remember { mutableStateOf(List(3) { genNew(it + 1) }) }

  // State for target counts
  val changedTargetCount = remember { mutableIntStateOf(changedFiles.value.size) }
  val newTargetCount = remember { mutableIntStateOf(newFiles.value.size) }

  // Runs once after the first composition and moves the counters past the initial indices, to 8
  // for changed files and 4 for new files.
  LaunchedEffect(Unit) {
    changedCounter.intValue = changedFiles.value.size + 1
    newCounter.intValue = newFiles.value.size + 1
  }

  // Appends files to grow the list and drops them from the end to shrink it; a negative target is
  // ignored. Each file in one growth batch uses the same counter value: going from 7 to 10 with
  // the counter at 8 adds three 6-line files, and the counter becomes 11.
  fun resizeChanged(to: Int) {
    if (to < 0) return
    val current = changedFiles.value.size
    if (to > current) {
      val add = to - current
      val more = List(add) { genChanged(changedCounter.intValue) }
      changedCounter.intValue += add
      changedFiles.value = changedFiles.value + more
    } else if (to < current) {
      changedFiles.value = changedFiles.value.take(to)
    }
    changedTargetCount.intValue = changedFiles.value.size
  }

  // Same grow-or-truncate logic as resizeChanged, but for added files; for example, growing from 3
  // to 5 with the counter at 4 adds two files with 7 declarations each, and the counter becomes 6.
  fun resizeNew(to: Int) {
    if (to < 0) return
    val current = newFiles.value.size
    if (to > current) {
      val add = to - current
      val more = List(add) { genNew(newCounter.intValue) }
      newCounter.intValue += add
      newFiles.value = newFiles.value + more
    } else if (to < current) {
      newFiles.value = newFiles.value.take(to)
    }
    newTargetCount.intValue = newFiles.value.size
  }

  Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    Text("Diff list sandbox controls")
    CheckboxRow(
      "Include changes",
      showChanges.value,
      onCheckedChange = { showChanges.value = it },
    )
    // Updates both the local flag and the event, so the checkbox and the emitted event stay in
    // step.
    CheckboxRow(
      "Cancelled",
      isCancelled.value,
      onCheckedChange = { checked ->
        isCancelled.value = checked
        resultEvent.value = resultEvent.value.copy(cancelled = checked)
      },
    )

    // Changed files controls
    Text("Changed files (${changedFiles.value.size})")
    // The value is clamped to 0..500 inside NumericStepper and again here.
    NumericStepper(
      label = "Count",
      value = changedTargetCount.intValue,
      onChange = { v -> resizeChanged(v.coerceIn(0, 500)) },
    )

    Spacer(Modifier.height(8.dp))

    // New files controls
    Text("New files (${newFiles.value.size})")
    NumericStepper(
      label = "Count",
      value = newTargetCount.intValue,
      onChange = { v -> resizeNew(v.coerceIn(0, 500)) },
    )

    Spacer(Modifier.height(8.dp))
    Row(
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.Top
    ) {
      Button(
        "Set default",
        onClick = {
          resultEvent.value = resultEvent.value.copy(result = defaultResultMarkdown)
        }
      )
      Button(
        "Set default #1",
        onClick = {
          resultEvent.value = resultEvent.value.copy(result = defaultResultMarkdown1)
        }
      )
    }

    Spacer(Modifier.height(8.dp))
    // The text area shows the event's current result, and each edit is copied back into the event.
    val result = resultEvent.value.result
    SandboxLabeledTextArea(
      "Result text:",
      result,
      onValueChange = { text ->
        resultEvent.value = resultEvent.value.copy(result = text)
      }
    )
  }


  // Sync changes list into result event when toggles or files change
  LaunchedEffect(changedFiles.value, newFiles.value, showChanges.value) {
    // The effect restarts whenever a list or the toggle changes. Switching the toggle off only
    // empties the event's changes and keeps the lists, so switching it back on restores them, with
    // changed files listed before new files.
    resultEvent.value = resultEvent.value.copy(
      changes = if (showChanges.value) (changedFiles.value + newFiles.value) else emptyList()
    )
  }

  // snapshotFlow emits the current event and then each later value that differs from the last one,
  // so onBlockEvent is not called again for an equal copy.
  LaunchedEffect(Unit) {
    snapshotFlow { resultEvent.value }.collect { onBlockEvent(it) }
  }
}

/**
 * Wraps the count field and clamps each entered value to min..max before passing it to onChange.
 */
@Composable
private fun NumericStepper(
  label: String,
  value: Int,
  onChange: (Int) -> Unit,
  min: Int = 0,
  max: Int = 500
) {
  Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
    SandboxSmallCountField(
      "$label: ",
      value,
      onValueChange = { newValue ->
        onChange(newValue.coerceIn(min, max))
      }
    )
  }
}
