/*
 * Holds the UI state for one file changed by the agent. It derives a display name, a new-file flag
 * and added/removed line counts from the initial change. It also fetches the file icon and, for
 * new files, the VCS state in the background. The change, reverted, committed and under-VCS values
 * are exposed as StateFlows for the UI to observe, while callers push updates through the update
 * methods.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.diff.comparison.ComparisonManager
import com.intellij.diff.comparison.ComparisonPolicy
import com.intellij.icons.AllIcons
import com.intellij.ide.ui.icons.icon
import com.intellij.ml.llm.agents.frontend.compose.model.FileManipulationActions
import com.intellij.ml.llm.agents.frontend.compose.model.ShowDiffCallback
import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.aui.events.api.TextFileContent
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantFileApi
import com.intellij.openapi.progress.DumbProgressIndicator
import com.intellij.openapi.progress.ProcessCanceledException
import java.nio.file.Paths
import javax.swing.Icon
import kotlin.io.path.name
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The init block must stay below the flow fields, because Kotlin runs initializers in order and
 * init reads change and starts coroutines that write _fileIcon, _isUnderVcs and _isCommitted.
 */
class FileChangeViewModel(
  private val cs: CoroutineScope,
  private val chatSessionId: ChatSessionId,
  initialChange: FileChange,
  private val showDiffCallback: ShowDiffCallback = ShowDiffCallback.DoNothing,
  val fileManipulationActions: FileManipulationActions? = null,
  calculateLinesAddedAndRemoved: Boolean = true,
) : Revertable {
  private val _change: MutableStateFlow<FileChange> = MutableStateFlow(initialChange)
  val change: StateFlow<FileChange> = _change.asStateFlow()

  val name: String
  /**
   * The line counts are set once in init from the initial change. updateChange does not recompute
   * them, nor name or isNew.
   */
  var linesAdded: Int = 0; private set
  var linesRemoved: Int = 0; private set
  val isNew: Boolean

  private val _fileIcon: MutableStateFlow<Icon?> = MutableStateFlow(null)
  val fileIcon: StateFlow<Icon?> = _fileIcon.asStateFlow()

  private val _isReverted: MutableStateFlow<Boolean> = MutableStateFlow(false)
  override val isReverted: StateFlow<Boolean> = _isReverted.asStateFlow()

  private val _isCommitted: MutableStateFlow<Boolean> = MutableStateFlow(false)
  val isCommitted = _isCommitted.asStateFlow()

  private val _isUnderVcs: MutableStateFlow<Boolean> = MutableStateFlow(false)
  val isUnderVcs = _isUnderVcs.asStateFlow()

  init {
    // The name is the last path segment, taken from the path after the change or else before it.
    // For example, "src/a/Foo.kt" gives "Foo.kt". If both paths are null, the name is "".
    name = (change.value.afterRelativePath ?: change.value.beforeRelativePath)?.let { Paths.get(it).name } ?: ""
    // The file counts as new only when it has an after path but no before path. A deletion or a
    // rename is not new.
    isNew = change.value.beforeRelativePath == null && change.value.afterRelativePath != null
    requestFileIcon()
    if (calculateLinesAddedAndRemoved) calculateAddedRemovedLines()
    // VCS flags are fetched only for new files that have actions. In every other case they stay
    // false until updateCommitted is called.
    if (isNew && fileManipulationActions != null) setInitialVcsState()
  }

  fun updateChange(newChange: FileChange) {
    _change.value = newChange
  }

  override fun updateReverted(isReverted: Boolean) {
    _isReverted.value = isReverted
  }

  fun updateCommitted(committed: Boolean) {
    _isCommitted.value = committed
  }

  /**
   * @param editable true if user can edit the contents of the diff view.
   */
  fun onShowDiff(editable: Boolean) {
    showDiffCallback.showDiff(change.value, editable)
  }

  private fun setInitialVcsState() {
    cs.launch {
      // The safe calls treat missing actions as false for both flags.
      fileManipulationActions.let { actions ->
        val isUnderVcs = actions?.isUnderVCS() == true
        val isCommitted = actions?.isCommittedToVCS() == true
        _isUnderVcs.value = isUnderVcs
        _isCommitted.value = isCommitted
      }
    }
  }

  @Suppress("OPT_IN_USAGE")
  private fun requestFileIcon() {
    cs.launch {
      // If the API returns no icon, the generic text icon is used. Until the coroutine sets a
      // value, fileIcon stays null.
      _fileIcon.value =
        AIAssistantFileApi.getInstance()
          .getFileIcon(chatSessionId, change.value.beforeRelativePath, change.value.afterRelativePath)?.let { icon(it) }
        ?: AllIcons.FileTypes.Text
    }
  }

  private fun calculateAddedRemovedLines() {
    val initialContent = (change.value.beforeContent as? TextFileContent)?.text
    val newContent = (change.value.afterContent as? TextFileContent)?.text

    // Content that is not text counts as null. An empty or missing before text makes every after
    // line count as added. For example, "a\nb" gives 2 added and 0 removed. Note that "a\n" also
    // gives 2, because lines() keeps the final empty line.
    if (initialContent.isNullOrEmpty()) {
      linesAdded = newContent?.lines()?.size ?: 0
      linesRemoved = 0
    } else if (newContent.isNullOrEmpty()) {
      linesAdded = 0
      linesRemoved = initialContent.lines().size
    } else {
      val manager = ComparisonManager.getInstance()
      val policy = ComparisonPolicy.DEFAULT
      val progressIndicator = DumbProgressIndicator.INSTANCE
      try {
        val diff = manager.compareLines(initialContent, newContent, policy, progressIndicator)
        var removed = 0
        var added = 0
        for (fragment in diff) {
          removed += fragment.endLine1 - fragment.startLine1
          added += fragment.endLine2 - fragment.startLine2
        }
        linesAdded = added
        linesRemoved = removed
      }
      catch (e: Exception) {
        // Cancellation is rethrown so it still reaches the platform. Any other failure resets both
        // counts to 0.
        if (e is ProcessCanceledException) throw e
        linesAdded = 0
        linesRemoved = 0
      }
    }
  }
}
