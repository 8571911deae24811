/*
 * Renders one agent file-edit step as a card. The header shows the file icon, the name and the
 * line-count deltas, plus either the step status or nothing. When approval is pending, a footer
 * holds the approve controls and a diff button. Optional markdown details appear below the card.
 * EditFilesBlockView collects the edit view model's flows and builds the card from the first file
 * change only, with HeaderFileName and HeaderRightPart inside it. The revert flag is read twice:
 * once to turn off the header's diff click, and once in StatusPart to swap any status for the
 * reverted label.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.onClick
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.intellij.icons.AllIcons
import com.intellij.ml.llm.agents.frontend.compose.ui.rememberIconPainter
import com.intellij.ml.llm.agents.frontend.compose.ui.components.ApproveBlock
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StepCard
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.ProgressIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.markdownUrlClickHandler
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.FullFeaturedMarkdown
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FileChangeViewModel
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.InputRequestOptions
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import com.intellij.ml.llm.aui.events.api.StepStatus
import java.nio.file.Paths
import kotlin.io.path.name
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.IconButton
import org.jetbrains.jewel.ui.component.Text

@Composable
fun EditFilesBlockView(edit: AgentMessageBlockViewModel.EditViewModel, modifier: Modifier = Modifier) {
    // Each collectAsState subscribes to one view-model flow, so a new emission of changes,
    // approval actions or details recomposes this block.
    val fileChangeVm = edit.changes.collectAsState()
    val approvalActions = edit.approvalActions().collectAsState()
    val details = edit.details.collectAsState()

    // Only the first change in the list is drawn. An empty list draws nothing at all, including
    // the details text.
    fileChangeVm.value.firstOrNull()?.let { fileChangeViewModel ->
        val isReverted = fileChangeViewModel.isReverted.collectAsState()
        DisableSelection {
            Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // This stays null when no approval request is pending, so StepCard gets no footer.
                // A non-null request gives a footer holding the approve block and a diff icon
                // button.
                val footerActions: @Composable (() -> Unit)? = approvalActions.value?.let {approval ->
                    {
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            EditFilesActions(approveRequest = approval)

                            // Right action-button: show diff
                            IconButton(
                                onClick = { fileChangeViewModel.onShowDiff(false) },
                                modifier = Modifier.pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true),
                            ) {
                                Icon(
                                    painter = rememberIconPainter(AllIcons.Actions.Diff),
                                    contentDescription = AIAAgentsFrontendBundle.message("aia.agents.file.change.show.diff.button.description"),
                                    modifier = Modifier.size(16.dp),
                                )
                            }
                        }
                    }
                }
                // The header row has a fixed height of 20dp. It gets a hand cursor and a
                // diff-on-click handler only while the change is not reverted. The footer diff
                // button has no such check.
                StepCard(header = {
                    var rowModifier = Modifier.requiredHeight(20.dp)
                    if (!isReverted.value) {
                        rowModifier = rowModifier
                            .pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true)
                            .onClick {
                                fileChangeViewModel.onShowDiff(false)
                            }
                    }
                    Row(
                        rowModifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Giving the file name weight(1f) lets it take all the free width, which
                        // pushes the status part to the right edge of the row.
                        HeaderFileName(fileChangeViewModel, modifier = Modifier.weight(1f))
                        // The revert flow is passed as a StateFlow rather than its current value,
                        // so StatusPart collects it itself and recomposes on its own.
                        HeaderRightPart(edit, fileChangeViewModel.isReverted)
                    }
                }, footer = footerActions)
                // The details markdown sits below the card, not inside it, and is shown only when
                // details is not null.
                details.value?.let {
                    FullFeaturedMarkdown(it, onUrlClick = markdownUrlClickHandler)
                }
            }
        }
    }
}

@Composable
private fun HeaderFileName(fileChangeViewModel: FileChangeViewModel, modifier: Modifier = Modifier) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // file type icon, or an empty placeholder of the same size
        fileChangeViewModel.fileIcon.collectAsState().value?.let { rememberIconPainter(it) }?.let {
            Icon(
                it,
                contentDescription = AIAAgentsFrontendBundle.message("aia.agents.file.change.file.type.description"),
                modifier = Modifier.size(16.dp)
            )
        } ?: run { Box(modifier = Modifier.size(16.dp)) }

        // file name followed by the added / removed line counts
        Box(modifier = Modifier.weight(1f)) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(fileChangeViewModel.name)
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // A count of zero is skipped. For example, 3 added and 0 removed shows only
                    // "+3" in the success color.
                    if (fileChangeViewModel.linesAdded != 0) {
                        Text("+" + fileChangeViewModel.linesAdded, color = AIATheme.colors.general.testSuccess)
                    }
                    if (fileChangeViewModel.linesRemoved != 0) {
                        Text("-" + fileChangeViewModel.linesRemoved, color = AIATheme.colors.general.testFail)
                    }
                }
            }
        }
    }
}

/**
 * Picks the path after the change and falls back to the path before it. The result is remembered
 * per path, so the name is extracted again only when that path string changes.
 */
@Composable
private fun rememberFileName(changeVm: FileChangeViewModel): String {
    val change = changeVm.change.collectAsState().value
    val filePath = change.afterRelativePath ?: change.beforeRelativePath
    return remember(filePath) { extractFileName(filePath) }
}

/**
 * Returns the last part of the path, so "src/main/Foo.kt" gives "Foo.kt". A null path gives the
 * localized unknown-file label.
 */
fun extractFileName(filePath: String?): String {
    return try {
        filePath?.let { name ->
            Paths.get(name).fileName.name
        } ?: AIAAgentsFrontendBundle.message("aia.agents.file.change.header.unknown.file")
    }
    catch (e: Exception) {
        AIAAgentsFrontendBundle.message("aia.agents.file.change.header.unknown.file")
    }
}

/**
 * Header right part: shows the step status (with a spinner while IN_PROGRESS)
 * as long as no approval actions are pending.
 */
@Composable
private fun HeaderRightPart(
    editVm: AgentMessageBlockViewModel.EditViewModel,
    isRevertedFlow: StateFlow<Boolean>,
    modifier: Modifier = Modifier
) {
    // This reads the approval flow separately from the parent block, so the status hides or shows
    // on its own as approval requests come and go.
    val approvalState = editVm.approvalActions().collectAsState()
    val approval = approvalState.value
    if (approval == null) {
        // Only show status when no approval actions are available
        StatusPart(editVm.status, isRevertedFlow, modifier)
    }
}

@Composable
private fun StatusPart(status: StateFlow<StepStatus>, isRevertedFlow: StateFlow<Boolean>, modifier: Modifier) {
    val st = status.collectAsState()
    val isReverted = isRevertedFlow.collectAsState()

    // The remember is keyed on the State object, not its value. The derivedStateOf reads both
    // st.value and isReverted.value inside, so the text is recomputed when either one changes.
    val text = remember(st) {
        derivedStateOf {
            // Reverted takes precedence, so a reverted change shows the reverted label whatever
            // its step status is. The when must cover every StepStatus value because it is used as
            // an expression.
            if (isReverted.value) AIAAgentsFrontendBundle.message("aia.agents.file.change.reverted.text")
            else when (st.value) {
                StepStatus.IN_PROGRESS -> AIAAgentsFrontendBundle.message("aia.agents.file.change.status.in.progress.text")
                StepStatus.REJECTED -> AIAAgentsFrontendBundle.message("aia.agents.file.change.status.rejected.text")
                StepStatus.CANCELED -> AIAAgentsFrontendBundle.message("aia.agents.file.change.status.canceled.text")
                StepStatus.COMPLETED -> AIAAgentsFrontendBundle.message("aia.agents.file.change.status.edited.text")
                StepStatus.FAILED -> AIAAgentsFrontendBundle.message("aia.agents.file.change.status.failed.text")
            }
        }
    }
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // The spinner is decided from st.value directly, not from the derived text. A reverted
        // step that is still IN_PROGRESS therefore shows the spinner next to the reverted label.
        if (st.value == StepStatus.IN_PROGRESS) {
            ProgressIndicator()
        }
        Text(text.value, color = AIATheme.colors.general.inactiveForeground)
    }
}

/**
 * Thin wrapper that hands the pending approval options to ApproveBlock. It is used only in the
 * footer, which exists only while approval is pending.
 */
@Composable
private fun EditFilesActions(approveRequest: InputRequestOptions) {
    ApproveBlock(
        approval = approveRequest,
    )
}
