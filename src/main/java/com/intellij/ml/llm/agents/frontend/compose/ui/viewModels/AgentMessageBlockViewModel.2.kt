package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ml.llm.agents.frontend.compose.model.ChoiceRequestElement
import com.intellij.ml.llm.agents.frontend.compose.model.FileChangeState
import com.intellij.ml.llm.aui.events.api.FileChange
import kotlinx.coroutines.CoroutineScope

/**
 * The when has no else branch, so a new subtype will not compile until it gets a branch here.
 */
internal fun AgentMessageBlockViewModel<*>.dump(): String = when (this) {
    is AgentMessageBlockViewModel.EditViewModel -> "Edit: ${changes.value.size} (status=${status.value})"
    is AgentMessageBlockViewModel.MarkdownViewModel -> "Markdown: '${text.value}'"
    is AgentMessageBlockViewModel.McpViewModel -> "Mcp: '${toolName}' (status=${status.value})"
    is AgentMessageBlockViewModel.ReadFilesViewModel ->
        "ReadFiles: ${files.value.joinToString(",") { it.file.relativePath }} (status=${status.value})"
    is AgentMessageBlockViewModel.ResultViewModel -> "Result: '${text.value}' (changes=${changes.value.size}))"
    is AgentMessageBlockViewModel.TerminalViewModel -> "Terminal: '${command.value}' (status=${status.value})"
    is AgentMessageBlockViewModel.TestViewModel -> "Test: '${name}' - ${result.value} (status=${status.value})"
    is AgentMessageBlockViewModel.ThinkingViewModel ->
        "Thinking: '${text.value}' (status=${status.value}, duration=${durationSeconds}s)"
    is AgentMessageBlockViewModel.ToolViewModel ->
        "Tool: '${text.value}' (status=${status.value}, toolType=${toolType?.name})"
    is AgentMessageBlockViewModel.ChoiceRequestViewModel ->
        "Choice: '${title}' - [${choices.joinToString(",") { choice: ChoiceRequestElement -> "'${choice.name}'" }}] (status=${status.value})"
    is AgentMessageBlockViewModel.QuestionViewModel ->
        "Question: '${title}' - '${question}' (active=${isActive.value})"
}

// Reuses existing view models whose change paths match, creating new ones for the rest
private fun List<FileChangeViewModel>.returnUpdated(
    fileChangeStates: List<FileChangeState>,
    coroutineScope: CoroutineScope
): List<FileChangeViewModel> {
    // Before and after paths together form the key, so a change whose before path differs gets a
    // fresh view model instead of reusing one.
    fun getChangeKey(change: FileChange) = "${change.beforeRelativePath} - ${change.afterRelativePath}"

    // associateBy keeps only the last view model for a repeated key, so earlier duplicates are
    // never reused. If two new states share a key, both map to that same instance.
    val fileChangeVmByPath = associateBy { getChangeKey(it.change.value) }
    // The result follows the order of fileChangeStates. Existing view models with no matching
    // state are left out of it, not updated.
    val updated = fileChangeStates.map { newState ->
        val vm = fileChangeVmByPath[getChangeKey(newState.change)]
        if (vm != null) {
            vm.updateChange(newState.change)
            vm
        }
        else createFileChangeVm(newState, coroutineScope)
    }
    return updated
}

fun createFileChangeVm(newState: FileChangeState, coroutineScope: CoroutineScope): FileChangeViewModel {
    return FileChangeViewModel(
        coroutineScope,
        newState.chatSessionId,
        newState.change,
        newState.showDiffCallback,
        newState.fileManipulationActions,
        newState.calculateLinesAddedAndRemoved
    )
}
