/*
 * Builds an interactive sandbox screen where two modified files and three new files are set up by
 * hand and previewed in DiffView. Every control writes to its own remembered state variable. Two
 * keyed remember blocks turn those variables into lists of FileChangeViewModel, and rebuild the
 * whole list whenever any of their keys changes. A split layout shows the controls on the left and
 * DiffView, fed with both lists and the editable flag, on the right. A content-type index of 0
 * yields text content and any other index an empty binary content, while blank paths become null.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.components.DiffView
import com.intellij.ml.llm.agents.frontend.compose.ui.components.stepCardStyleWithPadding
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FileChangeViewModel
import com.intellij.ml.llm.aui.events.api.BinaryFileContent
import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.aui.events.api.TextFileContent
import com.intellij.ml.llm.chat.shared.ChatSessionId
import org.jetbrains.jewel.ui.component.CheckboxRow
import org.jetbrains.jewel.ui.component.HorizontalSplitLayout
import org.jetbrains.jewel.ui.component.ListComboBox
import org.jetbrains.jewel.ui.component.Text

/**
 * A2A sandbox for Diff view.
 * Provides UI to configure changed/new files and renders DiffView accordingly.
 */
@Composable
fun A2ASandboxDiffView() {
    // Scope tied to this composition and handed to every FileChangeViewModel; it is also a key of
    // both list remembers, so a new scope would rebuild all five view models.
    val cs = rememberCoroutineScope()
    // Created once so the id stays the same across recompositions; as a key of both list
    // remembers, a different id would rebuild every view model.
    val sessionId = remember { ChatSessionId(-1) }

    // Controls (Diff)
    var isDiffEditable by remember { mutableStateOf(true) }
    // Read only as the key wrapped around DiffView below and never passed into DiffView itself, so
    // toggling it just recreates that subtree.
    var showRollbackLink by remember { mutableStateOf(false) }

    // Changed file #1
    var changedBeforePath by remember { mutableStateOf("src/Before.kt") }
    var changedAfterPath by remember { mutableStateOf("src/After.kt") }
    // Indexes follow the ListComboBox item order ("Text", "Binary"); the list builders treat 0 as
    // text and any other value as binary.
    var changedBeforeKindIndex by remember { mutableIntStateOf(0) } // 0=Text,1=Binary
    var changedAfterKindIndex by remember { mutableIntStateOf(0) }
    // The text stays in state while the kind is Binary, so switching back to Text restores what
    // was typed.
    var changedBeforeText by remember { mutableStateOf("fun before() {\n  println(\"Hello\")\n}") }
    var changedAfterText by remember { mutableStateOf("fun after() {\n  println(\"Hello, world!\")\n}") }

    // Changed file #2
    var changed2BeforePath by remember { mutableStateOf("src/AnotherBefore.kt") }
    var changed2AfterPath by remember { mutableStateOf("src/AnotherAfter.kt") }
    var changed2BeforeKindIndex by remember { mutableIntStateOf(0) }
    var changed2AfterKindIndex by remember { mutableIntStateOf(0) }
    var changed2BeforeText by remember { mutableStateOf("class A {\n  fun old() = 1\n}") }
    var changed2AfterText by remember { mutableStateOf("class A {\n  fun old() = 2\n}") }

    // New file #1
    var newFilePath by remember { mutableStateOf("src/NewFile.txt") }
    var newFileKindIndex by remember { mutableIntStateOf(0) }
    var newFileText by remember { mutableStateOf("New file contents") }
    var newFileCommitted by remember { mutableStateOf(false) }

    // New file #2
    var newFile2Path by remember { mutableStateOf("src/NewFile2.md") }
    var newFile2KindIndex by remember { mutableIntStateOf(0) }
    var newFile2Text by remember { mutableStateOf("# Readme\nMore text") }
    var newFile2Committed by remember { mutableStateOf(true) }

    // New file #3 (binary example)
    var newFile3Path by remember { mutableStateOf("assets/image.bin") }
    // Starts at 1 so the binary case shows without any interaction; the text area for this file
    // stays hidden until the kind is switched to Text.
    var newFile3KindIndex by remember { mutableIntStateOf(1) } // binary by default
    var newFile3Text by remember { mutableStateOf("") } // not used for binary
    var newFile3Committed by remember { mutableStateOf(false) }

    // Every state variable read inside the block is listed as a key; leaving one out would keep
    // the preview stale for that control. Any edit, even a single keystroke in a text area, builds
    // two new FileChangeViewModel instances that replace the previous list.
    val changedFiles = remember(
        sessionId, cs,
        changedBeforePath, changedAfterPath,
        changedBeforeKindIndex, changedAfterKindIndex,
        changedBeforeText, changedAfterText,
        changed2BeforePath, changed2AfterPath,
        changed2BeforeKindIndex, changed2AfterKindIndex,
        changed2BeforeText, changed2AfterText
    ) {
        // Example: with changedBeforeKindIndex = 1 the result is BinaryFileContent("") and
        // changedBeforeText ("fun before() {...}") is ignored, though it is still a key and still
        // kept.
        val before1 = if (changedBeforeKindIndex == 0) TextFileContent(changedBeforeText) else BinaryFileContent("")
        val after1 = if (changedAfterKindIndex == 0) TextFileContent(changedAfterText) else BinaryFileContent("")
        // ifBlank maps "" or "   " to null, so clearing a path field yields a change with no path
        // on that side instead of a blank string.
        val change1 = FileChange(
            beforeContent = before1,
            afterContent = after1,
            beforeRelativePath = changedBeforePath.ifBlank { null },
            afterRelativePath = changedAfterPath.ifBlank { null }
        )
        // Same mapping as for the first file, applied to the second file's own variables.
        val before2 = if (changed2BeforeKindIndex == 0) TextFileContent(changed2BeforeText) else BinaryFileContent("")
        val after2 = if (changed2AfterKindIndex == 0) TextFileContent(changed2AfterText) else BinaryFileContent("")
        val change2 = FileChange(
            beforeContent = before2,
            afterContent = after2,
            beforeRelativePath = changed2BeforePath.ifBlank { null },
            afterRelativePath = changed2AfterPath.ifBlank { null }
        )
        // List order is the order handed to DiffView: changed file #1 first, then #2.
        listOf(
            FileChangeViewModel(cs, sessionId, change1),
            FileChangeViewModel(cs, sessionId, change2)
        )
    }

    // The committed flags are keys as well, so ticking any "Mark as committed" box rebuilds all
    // three new-file view models, not just the one it belongs to.
    val newFiles = remember(
        sessionId, cs,
        newFilePath, newFileKindIndex, newFileText, newFileCommitted,
        newFile2Path, newFile2KindIndex, newFile2Text, newFile2Committed,
        newFile3Path, newFile3KindIndex, newFile3Text, newFile3Committed
    ) {
        // New files always have beforeContent and beforeRelativePath set to null; only the after side and its
        // path come from the controls.
        val f1 = run {
            // 0 gives TextFileContent of the typed text; any other index gives an empty
            // BinaryFileContent.
            val after1 = if (newFileKindIndex == 0) TextFileContent(newFileText) else BinaryFileContent("")
            val change = FileChange(
                beforeContent = null,
                afterContent = after1,
                beforeRelativePath = null,
                afterRelativePath = newFilePath.ifBlank { null }
            )
            // All five view models share the same scope and session id.
            FileChangeViewModel(cs, sessionId, change)
        }
        val f2 = run {
            val after2 = if (newFile2KindIndex == 0) TextFileContent(newFile2Text) else BinaryFileContent("")
            val change = FileChange(
                beforeContent = null,
                afterContent = after2,
                beforeRelativePath = null,
                afterRelativePath = newFile2Path.ifBlank { null }
            )
            FileChangeViewModel(cs, sessionId, change)
        }
        val f3 = run {
            // With the default index 1, after3 is BinaryFileContent("") and newFile3Text is
            // unused; switching to 0 gives TextFileContent("") until something is typed.
            val after3 = if (newFile3KindIndex == 0) TextFileContent(newFile3Text) else BinaryFileContent("")
            val change = FileChange(
                beforeContent = null,
                afterContent = after3,
                beforeRelativePath = null,
                afterRelativePath = newFile3Path.ifBlank { null }
            )
            FileChangeViewModel(cs, sessionId, change)
        }
        // Sync committed flags into VMs
        f1.updateCommitted(newFileCommitted)
        f2.updateCommitted(newFile2Committed)
        f3.updateCommitted(newFile3Committed)
        // Order f1, f2, f3 matches the order of the control sections on the left.
        listOf(f1, f2, f3)
    }

    // The first pane holds the controls and the second the preview; the min widths of 280 dp and
    // 320 dp bound how far the divider can be dragged.
    HorizontalSplitLayout(
        first = {
            Column(
                modifier = Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Text(
                    text = "Diff sandbox controls"
                )
                // isDiffEditable goes straight to DiffView and is not a remember key, so toggling
                // it does not rebuild any view model.
                CheckboxRow(
                    text = "Editable diffs",
                    checked = isDiffEditable,
                    onCheckedChange = { isDiffEditable = it }
                )
                CheckboxRow(
                    text = "Show rollback link",
                    checked = showRollbackLink,
                    onCheckedChange = { showRollbackLink = it }
                )

                // Changed file #1
                Text(
                    text = "Changed file #1"
                )
                // Single-line path fields; each edit changes a key of changedFiles and so rebuilds
                // both changed-file view models.
                SandboxLabeledTextArea(
                    label = "Before path",
                    value = changedBeforePath,
                    lineLimits = TextFieldLineLimits.SingleLine,
                    onValueChange = { changedBeforePath = it },
                    modifier = Modifier.fillMaxWidth()
                )
                SandboxLabeledTextArea(
                    label = "After path",
                    value = changedAfterPath,
                    lineLimits = TextFieldLineLimits.SingleLine,
                    onValueChange = { changedAfterPath = it },
                    modifier = Modifier.fillMaxWidth()
                )
                // weight(1f) on both columns splits the row width equally between the two combo
                // boxes.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Before content type"
                        )
                        // Suppresses the warning on Jewel's ListComboBox, which is marked as
                        // unstable API.
                        @Suppress("UnstableApiUsage")
                        ListComboBox(
                            items = listOf("Text", "Binary"),
                            selectedIndex = changedBeforeKindIndex,
                            onSelectedItemChange = { changedBeforeKindIndex = it },
                        )
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "After content type"
                        )
                        @Suppress("UnstableApiUsage")
                        ListComboBox(
                            items = listOf("Text", "Binary"),
                            selectedIndex = changedAfterKindIndex,
                            onSelectedItemChange = { changedAfterKindIndex = it },
                        )
                    }
                }
                // The text area shows only for the Text kind; while hidden, the previous text
                // stays in changedBeforeText.
                if (changedBeforeKindIndex == 0) {
                    SandboxLabeledTextArea(
                        label = "Before text",
                        value = changedBeforeText,
                        lineLimits = TextFieldLineLimits.MultiLine(minHeightInLines = 4),
                        onValueChange = { changedBeforeText = it },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // Same rule for the after side: hidden when Binary is selected, its text kept.
                if (changedAfterKindIndex == 0) {
                    SandboxLabeledTextArea(
                        label = "After text",
                        value = changedAfterText,
                        lineLimits = TextFieldLineLimits.MultiLine(minHeightInLines = 4),
                        onValueChange = { changedAfterText = it },
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // Changed file #2
                Text(
                    text = "Changed file #2"
                )
                // The second changed file repeats the first section's controls, each wired to its
                // own changed2 variables.
                SandboxLabeledTextArea(
                    label = "Before path",
                    value = changed2BeforePath,
                    lineLimits = TextFieldLineLimits.SingleLine,
                    onValueChange = { changed2BeforePath = it },
                    modifier = Modifier.fillMaxWidth()
                )
                SandboxLabeledTextArea(
                    label = "After path",
                    value = changed2AfterPath,
                    lineLimits = TextFieldLineLimits.SingleLine,
                    onValueChange = { changed2AfterPath = it },
                    modifier = Modifier.fillMaxWidth()
                )
                // Same equal-width layout as for file #1.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "Before content type"
                        )
                        @Suppress("UnstableApiUsage")
                        ListComboBox(
                            items = listOf("Text", "Binary"),
                            selectedIndex = changed2BeforeKindIndex,
                            onSelectedItemChange = { changed2BeforeKindIndex = it },
                        )
                    }
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "After content type"
                        )
                        @Suppress("UnstableApiUsage")
                        ListComboBox(
                            items = listOf("Text", "Binary"),
                            selectedIndex = changed2AfterKindIndex,
                            onSelectedItemChange = { changed2AfterKindIndex = it },
                        )
                    }
                }
                // Shown only while the before kind is Text.
                if (changed2BeforeKindIndex == 0) {
                    SandboxLabeledTextArea(
                        label = "Before text",
                        value = changed2BeforeText,
                        lineLimits = TextFieldLineLimits.MultiLine(minHeightInLines = 4),
                        onValueChange = { changed2BeforeText = it },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // Shown only while the after kind is Text.
                if (changed2AfterKindIndex == 0) {
                    SandboxLabeledTextArea(
                        label = "After text",
                        value = changed2AfterText,
                        lineLimits = TextFieldLineLimits.MultiLine(minHeightInLines = 4),
                        onValueChange = { changed2AfterText = it },
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // New file #1
                Text(
                    text = "New file #1"
                )
                // A new file has just one path field, which becomes afterRelativePath; its before
                // side is always null.
                SandboxLabeledTextArea(
                    label = "Path",
                    value = newFilePath,
                    lineLimits = TextFieldLineLimits.SingleLine,
                    onValueChange = { newFilePath = it },
                    modifier = Modifier.fillMaxWidth()
                )
                Text(
                    text = "Content type"
                )
                // Content type for new file #1; selecting Binary hides its text area below.
                @Suppress("UnstableApiUsage")
                ListComboBox(
                    items = listOf("Text", "Binary"),
                    selectedIndex = newFileKindIndex,
                    onSelectedItemChange = { newFileKindIndex = it },
                )
                // Hidden text is kept in newFileText and restored if Text is chosen again.
                if (newFileKindIndex == 0) {
                    SandboxLabeledTextArea(
                        label = "Text",
                        value = newFileText,
                        lineLimits = TextFieldLineLimits.MultiLine(minHeightInLines = 3),
                        onValueChange = { newFileText = it },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // Feeds newFileCommitted, which reaches the view model through updateCommitted in
                // the newFiles block.
                CheckboxRow(
                    text = "Mark as committed",
                    checked = newFileCommitted,
                    onCheckedChange = { newFileCommitted = it }
                )

                // New file #2
                Text(
                    text = "New file #2"
                )
                // Path for new file #2; blank input becomes a null afterRelativePath.
                SandboxLabeledTextArea(
                    label = "Path",
                    value = newFile2Path,
                    lineLimits = TextFieldLineLimits.SingleLine,
                    onValueChange = { newFile2Path = it },
                    modifier = Modifier.fillMaxWidth()
                )
                Text(
                    text = "Content type"
                )
                @Suppress("UnstableApiUsage")
                ListComboBox(
                    items = listOf("Text", "Binary"),
                    selectedIndex = newFile2KindIndex,
                    onSelectedItemChange = { newFile2KindIndex = it },
                )
                // Shown only while the kind is Text.
                if (newFile2KindIndex == 0) {
                    SandboxLabeledTextArea(
                        label = "Text",
                        value = newFile2Text,
                        lineLimits = TextFieldLineLimits.MultiLine(minHeightInLines = 3),
                        onValueChange = { newFile2Text = it },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // Starts ticked (newFile2Committed is true initially), so one committed and two
                // uncommitted new files show by default.
                CheckboxRow(
                    text = "Mark as committed",
                    checked = newFile2Committed,
                    onCheckedChange = { newFile2Committed = it }
                )

                // New file #3 (binary sample)
                Text(
                    text = "New file #3"
                )
                // Path for the binary sample; a blank value becomes a null afterRelativePath.
                SandboxLabeledTextArea(
                    label = "Path",
                    value = newFile3Path,
                    lineLimits = TextFieldLineLimits.SingleLine,
                    onValueChange = { newFile3Path = it },
                    modifier = Modifier.fillMaxWidth()
                )
                Text(
                    text = "Content type"
                )
                @Suppress("UnstableApiUsage")
                ListComboBox(
                    items = listOf("Text", "Binary"),
                    selectedIndex = newFile3KindIndex,
                    onSelectedItemChange = { newFile3KindIndex = it },
                )
                // Hidden for the default Binary kind; newFile3Text remains a remember key even
                // while hidden.
                if (newFile3KindIndex == 0) {
                    SandboxLabeledTextArea(
                        label = "Text",
                        value = newFile3Text,
                        lineLimits = TextFieldLineLimits.MultiLine(minHeightInLines = 3),
                        onValueChange = { newFile3Text = it },
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // Like the other committed boxes, toggling it rebuilds all three new-file view
                // models.
                CheckboxRow(
                    text = "Mark as committed",
                    checked = newFile3Committed,
                    onCheckedChange = { newFile3Committed = it }
                )
            }
        },
        second = {
            Column(modifier = Modifier.padding(10.dp)) {
                // Fresh DiffView instance when rollback state changes
                key(showRollbackLink) {
                    // Receives the rebuilt lists on every key change and the editable flag
                    // directly; stepCardStyleWithPadding supplies the card styling.
                    DiffView(
                        changedFiles = changedFiles,
                        newFiles = newFiles,
                        isDiffEditable = isDiffEditable,
                        modifier = Modifier.stepCardStyleWithPadding(),
                    )
                }
            }
        },
        firstPaneMinWidth = 280.dp,
        secondPaneMinWidth = 320.dp
    )
}
