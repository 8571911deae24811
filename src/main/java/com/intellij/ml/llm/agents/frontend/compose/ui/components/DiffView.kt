/*
 * Renders a set of file changes as up to two collapsible sections, one for modified files and one
 * for newly created files. The list-based DiffView splits the changes on isNew and hands them to
 * the two-list overload, which shows a section only for a non-empty list. Both sections are built
 * by FileListSection, which keeps its own expanded flag and shows only the first collapsedCount
 * rows until expanded. The new-files section also reads each file's VCS, revert and commit state
 * flows to decide which bulk VCS link to show in its header.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FileChangeViewModel
import com.intellij.ml.llm.agents.frontend.compose.ui.views.FileChangeChip
import com.intellij.ml.llm.agents.frontend.compose.ui.views.NewFileReport
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import kotlinx.coroutines.launch
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.typography

@Composable
fun DiffView(
  changes: List<FileChangeViewModel>,
  isDiffEditable: Boolean = true,
  isReverted: Boolean = false,
  modifier: Modifier = Modifier
) {
  // An empty list returns before anything is emitted, so no column or spacing takes up room.
  if (changes.isEmpty()) {
    return
  }
  // partition puts files whose isNew is true in first and the rest in second; for [a(new), b,
  // c(new)] the new files are [a, c] and the changed files are [b].
  val newFiles = changes.partition(FileChangeViewModel::isNew)
  DiffView(
    changedFiles = newFiles.second,
    newFiles = newFiles.first,
    isDiffEditable = isDiffEditable,
    isReverted = isReverted,
    modifier = modifier
  )
}

@Composable
fun DiffView(
  changedFiles: List<FileChangeViewModel>,
  newFiles: List<FileChangeViewModel>,
  isDiffEditable: Boolean = true,
  isReverted: Boolean = false,
  modifier: Modifier = Modifier
) {
  Column(
    modifier = modifier.fillMaxWidth().debugBackground(),
    verticalArrangement = Arrangement.spacedBy(15.dp)
  ) {
    if (changedFiles.isNotEmpty()) {
      FileChangesView(changedFiles, isDiffEditable = isDiffEditable)
    }
    if (newFiles.isNotEmpty()) {
      NewFilesView(newFiles, isDiffEditable = isDiffEditable, isReverted = isReverted)
    }
  }
}

@Composable
private fun <T> FileListSection(
  items: List<T>,
  title: String,
  collapsedCount: Int = 3,
  topRightAction: (@Composable () -> Unit)? = null,
  rowContent: @Composable (T) -> Unit
) {
  // The flag is remembered with no key, so each section starts collapsed and keeps its expanded
  // state when its items change.
  var expanded by remember { mutableStateOf(false) }

  val total = items.size
  // With collapsedCount 5, seven items show five rows and hiddenCount is 2; four items show all
  // rows and hiddenCount is coerced from -1 to 0.
  val showAll = expanded || total <= collapsedCount
  val visibleItems = if (showAll) items else items.take(collapsedCount)
  val hiddenCount = (total - collapsedCount).coerceAtLeast(0)

  Column(
    modifier = Modifier.fillMaxWidth().debugBackground(),
    verticalArrangement = Arrangement.spacedBy(6.dp)
  ) {
    // Header row: Title (left) + optional action (right)
    Row(
      modifier = Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically
    ) {
      Title(title)
      // overrideDescendants makes the hand cursor win over any pointer icon the action sets
      // itself.
      if (topRightAction != null) {
        Box(
          modifier = Modifier.pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true),
          contentAlignment = Alignment.TopStart
        ) {
          topRightAction()
        }
      }
    }

    // List section with tighter vertical spacing
    Column(
      modifier = Modifier.fillMaxWidth().debugBackground(),
      verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
      visibleItems.forEach { item -> rowContent(item) }
    }

    // "Expand/Collapse" link
    if (total > collapsedCount) {
      Box(
        modifier = Modifier
          .pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true)
          .padding(start = 7.dp, end = 7.dp, top = 3.dp),
        contentAlignment = Alignment.TopStart
      ) {
        if (expanded) {
          LinkAction(AIAAgentsFrontendBundle.message("aia.agents.diff.collapse"), onClick = { expanded = false })
        }
        else {
          LinkAction(AIAAgentsFrontendBundle.message("aia.agents.diff.expand.files", hiddenCount), onClick = { expanded = true })
        }
      }
    }
  }
}


@Composable
private fun FileChangesView(
  files: List<FileChangeViewModel>,
  title: String = AIAAgentsFrontendBundle.message("aia.agents.diff.file.changes.title"),
  isDiffEditable: Boolean = true,
  collapsedCount: Int = 5
) {
  // This passes collapsedCount 5 in place of FileListSection's default of 3.
  FileListSection(
    items = files,
    title = title,
    collapsedCount = collapsedCount,
    rowContent = { file ->
      FileChangeChip(
        file,
        background = AIATheme.colors.reportChip.background,
        backgroundHovered = AIATheme.colors.reportChip.backgroundHovered,
        showAction = true,
        onLocate = remember(file) { { locateFileChange(file) } },
        onRollBack = remember(file) { { rollbackFileChange(file) } },
        onShowDiff = remember(file, isDiffEditable) { { file.onShowDiff(isDiffEditable) } }
      )
    })
}

@Composable
private fun NewFilesView(
  files: List<FileChangeViewModel>,
  title: String = AIAAgentsFrontendBundle.message("aia.agents.diff.new.file.title"),
  isDiffEditable: Boolean = true,
  collapsedCount: Int = 5,
  isReverted: Boolean = false
) {
  // Coroutines launched from this scope are cancelled when NewFilesView leaves the composition.
  val scope = rememberCoroutineScope()

  // True when at least one file's current isUnderVcs value is true.
  val someFileIsUnderVcs = files.any { it.isUnderVcs.collectAsState().value }
  val allFilesReverted = files.all { it.isReverted.collectAsState().value }
  // A reverted file counts as committed here, so one reverted file plus one committed file gives
  // true.
  val allCommitted = files.all {
    val isFileReverted = it.isReverted.collectAsState().value
    val isCommitted = it.isCommitted.collectAsState().value
    isFileReverted || isCommitted
  }

  FileListSection(
    items = files,
    title = title,
    collapsedCount = collapsedCount,
    topRightAction = {
      if (!isReverted && !allFilesReverted && someFileIsUnderVcs) {
        DisableSelection {
          // When every file is committed or reverted, the link removes the files from VCS;
          // otherwise it adds all of them.
          if (allCommitted) {
            // The click handler is remembered on scope and files, so a new list of files gives a
            // handler that acts on that list.
            LinkAction(AIAAgentsFrontendBundle.message("aia.agents.remove.all.from.git"), remember(scope, files) {
              { scope.launch { removeNewFilesFromVcs(files) } }
            })
          } else {
            LinkAction(AIAAgentsFrontendBundle.message("aia.agents.add.all.to.git"), remember(scope, files) {
              { scope.launch { commitNewFilesToVcs(files) } }
            })
          }
        }
      }
    }, rowContent = { file ->
      NewFileReport(
        file,
        remember(file) { { locateNewFile(file) } },
        remember(file) { { rollbackNewFile(file) } },
        remember(file, isDiffEditable) { { file.onShowDiff(isDiffEditable) } }
      )
    })
}

@Composable
private fun Title(text: String) {
  // The title takes the theme's h4 style with its weight set to W600.
  Text(
    text = text,
    style = JewelTheme.typography.h4TextStyle.copy(fontWeight = FontWeight.W600))
}
