/*
 * Renders one agent message block by matching its view model's concrete type and passing it to the
 * composable for that block kind; the caller supplies the view model and an optional animation
 * flag, and nothing is stored here.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.runtime.Composable
import com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel.AnimatedMarkdownTextContainer
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.views.QuestionBlockView
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel

/**
 * Only the markdown branch receives the animate flag, so every other block kind renders the same
 * whether it is true or false.
 */
@Composable
fun MessageBlockView(blockViewModel: AgentMessageBlockViewModel<*>, animate: Boolean = false) {
  // This when is used as a statement, so a view model of a type not listed here emits no UI at
  // all.
  when (blockViewModel) {
    is AgentMessageBlockViewModel.EditViewModel -> EditFilesBlockView(blockViewModel)
    is AgentMessageBlockViewModel.MarkdownViewModel -> AnimatedMarkdownTextContainer(blockViewModel, animate)
    is AgentMessageBlockViewModel.McpViewModel -> McpBlockView(blockViewModel)
    is AgentMessageBlockViewModel.ResultViewModel -> ResultView(blockViewModel)
    is AgentMessageBlockViewModel.TerminalViewModel -> TerminalBlockView(blockViewModel)
    is AgentMessageBlockViewModel.TestViewModel -> TestBlockView(blockViewModel)
    is AgentMessageBlockViewModel.ThinkingViewModel -> ThinkingBlockView(blockViewModel)
    is AgentMessageBlockViewModel.ToolViewModel -> ToolBlockView(blockViewModel)
    is AgentMessageBlockViewModel.ReadFilesViewModel -> ReadFilesBlockView(blockViewModel)
    is AgentMessageBlockViewModel.QuestionViewModel -> QuestionBlockView(blockViewModel)
    is AgentMessageBlockViewModel.ChoiceRequestViewModel -> ChoiceRequestBlockView(blockViewModel)
  }
}
