/*
 * A sandbox screen for a DiffView: it builds lists of generated file changes and lets the user
 * resize them while the right pane renders them. The left pane holds a rollback-link checkbox,
 * plus a NumericStepper and a "Remove last" button for changed files and for new files. genChanged
 * and genNew build one view model from an index. resizeChanged and resizeNew grow a list by
 * generating from a per-list counter, or shrink it by truncating, then write the real size back to
 * the stepper's target count. All state is remembered Compose state owned by A2ASandboxResultView.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.compose.ui.components.DiffView
import com.intellij.ml.llm.agents.frontend.compose.ui.components.stepCardStyleWithPadding
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.Button
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FileChangeViewModel
import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.aui.events.api.TextFileContent
import com.intellij.ml.llm.chat.shared.ChatSessionId

import kotlinx.coroutines.CoroutineScope

import org.jetbrains.jewel.ui.component.CheckboxRow
import org.jetbrains.jewel.ui.component.HorizontalSplitLayout
import org.jetbrains.jewel.ui.component.Text

@Composable
fun A2ASandboxResultView() {
  // One coroutine scope is handed to every generated FileChangeViewModel, so all of them share the
  // lifetime of this composition.
  val cs = rememberCoroutineScope()
  // remember keeps a single session id instance across recompositions, and every generated view
  // model receives it.
  val sessionId = remember { ChatSessionId(-1) }

  val showRollbackLink = remember { mutableStateOf(false) }

  // Next index for generated files
  val changedCounter = remember { mutableIntStateOf(1) }
  // Both counters start at 1, but the initial lists pass indices 1 to 20 directly, so the
  // LaunchedEffect below moves each counter past them.
  val newCounter = remember { mutableIntStateOf(1) }

  val changedFiles = remember {
    // Indices are given explicitly here (it + 1, so 1 to 20), so the counter is neither read nor
    // advanced while building the first list.
    mutableStateOf(List(20) { genChanged(cs, sessionId, changedCounter, idx = it + 1) })
  }
  val newFiles = remember {
    mutableStateOf(List(20) { genNew(cs, sessionId, newCounter, idx = it + 1) })
  }

  // Editable counts
  val changedTargetCount = remember { mutableIntStateOf(changedFiles.value.size) }
  // Each target count mirrors its list size, and every path that changes a list writes the
  // resulting size back here.
  val newTargetCount = remember { mutableIntStateOf(newFiles.value.size) }

  // Sync counters with initial content sizes
  LaunchedEffect(Unit) {
    // This runs once after the first composition; with 20 initial entries the counter becomes 21,
    // so the next generated changed file is ChangedFile_21.
    changedCounter.intValue = changedFiles.value.size + 1
    newCounter.intValue = newFiles.value.size + 1
  }

  HorizontalSplitLayout(
    first = {
      val scrollState = rememberScrollState()
      Column(
        modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
      ) {
        Text("Diff list sandbox controls")

        // Show rollback link toggle
        CheckboxRow(text = "Show rollback link", checked = showRollbackLink.value,
                    onCheckedChange = { showRollbackLink.value = it })

        // Changed files controls
        Text("Changed files (${changedFiles.value.size})")
        // The value is clamped to 0..500 here, although NumericStepper already clamps to its own
        // min and max.
        NumericStepper(label = "Count",
                       value = changedTargetCount.intValue,
                       onChange = { v ->
                         val to = v.coerceIn(0, 500)
                         resizeChanged(changedFiles, cs, sessionId, changedCounter, changedTargetCount, to)
                       })
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
          Button(text = "Remove last", onClick = {
            if (changedFiles.value.isNotEmpty()) {
              // dropLast returns a new list, so the state sees a new value and recomposes. The
              // counter is not decremented, so regrown entries get fresh indices instead of
              // reusing removed ones.
              changedFiles.value = changedFiles.value.dropLast(1)
              changedTargetCount.intValue = changedFiles.value.size
            }
          })
        }

        Spacer(Modifier.height(8.dp))

        // New files controls
        Text("New files (${newFiles.value.size})")
        NumericStepper(label = "Count",
                       value = newTargetCount.intValue,
                       onChange = { v ->
                         val to = v.coerceIn(0, 500)
                         resizeNew(newFiles, cs, sessionId, newCounter, newTargetCount, to)
                       })
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
          Button(text = "Remove last", onClick = {
            if (newFiles.value.isNotEmpty()) {
              // Same as the changed-files button; removing from an empty list is skipped, so the
              // target count never goes below zero.
              newFiles.value = newFiles.value.dropLast(1)
              newTargetCount.intValue = newFiles.value.size
            }
          })
        }
      }
    },
    second = {
      val scrollState = rememberScrollState()
      Column(
        modifier = Modifier.fillMaxSize().padding(10.dp).verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        // The checkbox value reaches the diff pane only through this key. Toggling it, or changing
        // either list size, discards DiffView's remembered state and recreates it.
        key(showRollbackLink.value, changedFiles.value.size, newFiles.value.size) {
          // New files are stored as pairs, and only each pair's view model is appended after the
          // changed files; the Boolean is not passed on.
          DiffView(changedFiles.value + newFiles.value.map { it.first },
                   modifier = Modifier.stepCardStyleWithPadding())
        }
      }
    },
    firstPaneMinWidth = 280.dp,
    secondPaneMinWidth = 320.dp,
  )
}

/**
 * Shows a labelled count with a digits-only text field and minus/plus buttons, and reports each
 * requested value through onChange. The caller owns the real value and passes it back in. The text
 * state is re-created, and also reset by the LaunchedEffect, whenever that value changes. For
 * example, typing 600 clamps to 500, the caller applies 500, and the field then shows 500. An
 * empty field keeps its text but calls nothing. The minus button at 0 stays at 0.
 */
@Composable
private fun NumericStepper(label: String, value: Int, onChange: (Int) -> Unit, min: Int = 0, max: Int = 500) {
  // Text state for the field, reset whenever value changes
  val text = remember(value) { mutableStateOf(value.toString()) }

  // Keep the text in sync with value
  LaunchedEffect(value) { text.value = value.toString() }

  Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
    Text("$label: $value")

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
      BasicTextField(value = text.value, onValueChange = { new ->
        // Allow intermediate empty state and digits only
        val digits = new.filter { it.isDigit() }
        text.value = digits
        val intVal = digits.toIntOrNull()
        if (intVal != null) onChange(intVal.coerceIn(min, max))
      })
      Button(text = "\u2212", onClick = { onChange((value - 1).coerceAtLeast(min)) })
      Button(text = "+", onClick = { onChange((value + 1).coerceAtMost(max)) })
    }
  }
}


private fun genChanged(
  cs: CoroutineScope,
  sessionId: ChatSessionId,
  changedCounter: MutableIntState,
  idx: Int = changedCounter.intValue,
): FileChangeViewModel {
  val before = (1..5 + (idx % 7)).joinToString("\n") { "before line $it" }
  val after =
    (1..5 + (idx % 7)).joinToString("\n") { i -> if (i % 2 == 0) "after line $i changed" else "before line $i" }
  val path = "src/ChangedFile_$idx.kt"
  // The before and after paths differ, so every generated entry is a rename as well as an edit.
  val newPath = "src/ChangedFile_${idx}_Renamed.kt"
  val change =
    FileChange(beforeContent = TextFileContent(before), afterContent = TextFileContent(after), beforeRelativePath = path, afterRelativePath = newPath)
  return FileChangeViewModel(cs, sessionId, change)
}

/**
 * Builds an added-file change whose content is a header line followed by 3 + idx % 5 declarations;
 * for idx 7 that is val v0 through val v4.
 */
private fun genNew(
  cs: CoroutineScope,
  sessionId: ChatSessionId,
  newCounter: MutableIntState,
  idx: Int = newCounter.intValue,
): Pair<FileChangeViewModel, Boolean> {
  val content = buildString {
    appendLine("// Auto-generated new file #$idx")
    repeat(3 + (idx % 5)) { n -> appendLine("val v$n = $n") }
  }
  val path = "src/NewFile_$idx.kt"
  // A null beforeContent and beforeRelativePath with only afterRelativePath set describe a file
  // that did not exist before.
  val change = FileChange(beforeContent = null, afterContent = TextFileContent(content), beforeRelativePath = null, afterRelativePath = path)
  val vm = FileChangeViewModel(cs, sessionId, change)
  // The flag in the pair is always false for generated entries.
  return vm to false
}

/**
 * Growing generates indices counter through counter + add - 1 and then advances the counter by
 * add. For example, with size 20, counter 21 and target 23, it creates 21, 22 and 23 and leaves
 * the counter at 24. Shrinking keeps the first entries. An unchanged size only rewrites the target
 * count.
 */
private fun resizeChanged(
  changedFiles: MutableState<List<FileChangeViewModel>>,
  cs: CoroutineScope,
  sessionId: ChatSessionId,
  changedCounter: MutableIntState,
  changedTargetCount: MutableIntState,
  to: Int,
) {
  if (to < 0) return
  val current = changedFiles.value.size
  if (to > current) {
    val add = to - current
    val created = buildList { repeat(add) { i -> add(genChanged(cs, sessionId, changedCounter, changedCounter.intValue + i)) } }
    changedCounter.intValue += add
    changedFiles.value = changedFiles.value + created
  }
  else if (to < current) {
    changedFiles.value = changedFiles.value.take(to)
  }
  // Writing the real size back keeps the stepper's displayed value equal to the list length.
  changedTargetCount.intValue = changedFiles.value.size
}

/**
 * Mirrors resizeChanged for the list of new-file pairs, using its own counter so new-file indices
 * advance independently of changed-file ones.
 */
private fun resizeNew(
  newFiles: MutableState<List<Pair<FileChangeViewModel, Boolean>>>,
  cs: CoroutineScope,
  sessionId: ChatSessionId,
  newCounter: MutableIntState,
  newTargetCount: MutableIntState,
  to: Int,
) {
  if (to < 0) return
  val current = newFiles.value.size
  if (to > current) {
    val add = to - current
    // Each new entry takes the counter plus its offset, so the counter is advanced once after the
    // batch and not per item.
    val created = buildList { repeat(add) { i -> add(genNew(cs, sessionId, newCounter, newCounter.intValue + i)) } }
    newCounter.intValue += add
    newFiles.value = newFiles.value + created
  }
  else if (to < current) {
    newFiles.value = newFiles.value.take(to)
  }
  newTargetCount.intValue = newFiles.value.size
}
