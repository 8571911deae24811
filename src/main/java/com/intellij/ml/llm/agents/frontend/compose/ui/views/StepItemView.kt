/*
 * Renders a chat message inside one selectable container by dispatching on the view model's kind
 * to a prompt, agent or failure view. For agent messages, it collects three state flows: the
 * grouped blocks, the optional agent status and the reverted flag. These fill a ChatMessageCard
 * with an icon, a bold name plus an optional reverted marker, and a body of block groups. A group
 * whose first entry is a processing block goes to ProcessingBlockView as a whole, while other
 * groups render block by block. A status row with a progress indicator follows only when the very
 * last block is not a processing block.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.intellij.ide.ui.icons.icon
import com.intellij.ml.llm.agents.frontend.compose.model.VisibleAgentStatus
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.ProgressIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.ProvideProgressIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.rememberIconPainter
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.views.ChatMessageCard
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatMessageViewModel
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text

@Composable
internal fun ChatMessageView(
    chatMessageViewModel: ChatMessageViewModel,
    agentStatusStateFlow: StateFlow<VisibleAgentStatus>? = null,
    animate: Boolean = false
) {
    // Text in all three message kinds can be selected together; the DisableSelection wrappers
    // below keep the reverted marker and the status row out of that selection.
    SelectionContainer {
        when (chatMessageViewModel) {
            is ChatMessageViewModel.PromptViewModel -> PromptMessageView(promptViewModel = chatMessageViewModel)
            is ChatMessageViewModel.AgentMessageViewModel -> AgentMessageView(
                chatMessageViewModel = chatMessageViewModel,
                agentStatusStateFlow = agentStatusStateFlow,
                animate = animate
            )
            is ChatMessageViewModel.FailureMessageViewModel -> FailureMessageView(failureViewModel = chatMessageViewModel)
        }
    }
}

@Composable
internal fun AgentMessageView(
    chatMessageViewModel: ChatMessageViewModel.AgentMessageViewModel,
    agentStatusStateFlow: StateFlow<VisibleAgentStatus>? = null,
    animate: Boolean = false
) {
    val agent = chatMessageViewModel.agent
    // Falls back to a bundle-provided name when the message has no agent.
    val agentName = agent?.name ?: AIAAgentsFrontendBundle.message("aia.agents.unknown.agent.name")
    // The icon is looked up only when an icon id exists; otherwise the default colored assistant
    // icon is drawn instead.
    val agentIcon = agent?.iconId?.let { icon(it) }

    // Each new emission of the grouped list triggers recomposition of the body.
    val blocks = chatMessageViewModel.blocksGroupedByIsProcessingBlock.collectAsState()
    // Stays null when no status flow is passed in, which the status branch treats as NoStatus.
    val agentStatus = agentStatusStateFlow?.collectAsState()
    val isReverted = chatMessageViewModel.isReverted.collectAsState()

    // The whole card, including the ProgressIndicator in the status row, is placed under
    // ProvideProgressIndicator with the agent id, which is null when there is no agent.
    ProvideProgressIndicator(agent?.id) {
        ChatMessageCard(
            icon = {
                if (agentIcon != null) {
                    val iconPainter = rememberIconPainter(agentIcon)
                    Icon(painter = iconPainter, contentDescription = agentName)
                } else {
                    Icon(AIATheme.icons.aiAssistantColored, agentName)
                }
            },
            titleContent = {
                Text(
                    text = agentName,
                    fontWeight = FontWeight.Bold,
                    fontFamily = AIATheme.fonts.textFont,
                )

                if (isReverted.value) {
                    DisableSelection {
                        // The weighted spacer takes up the free width of the title, so the
                        // rollback icon and text after it end up at the far end.
                        Spacer(modifier = Modifier.weight(1f))
                        Icon(
                            AIATheme.icons.rollbackIcon, AIAAgentsFrontendBundle.message("aia.agents.rollback.message.reverted.text"),
                            tint = AIATheme.colors.general.inactiveForeground
                        )
                        Text(
                            text = AIAAgentsFrontendBundle.message("aia.agents.rollback.message.reverted.text"),
                            color = AIATheme.colors.general.inactiveForeground,
                        )
                    }
                }
            },
            bodyContent = {
                if (blocks.value.isNotEmpty()) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(AIATheme.metrics.spacingBetweenBlocks),
                        horizontalAlignment = Alignment.Start
                    ) {
                        blocks.value.forEachIndexed { index, blockViewModels ->
                            key(index) {
                                // A group's kind is judged by its first element alone; an empty
                                // group counts as non-processing and draws nothing.
                                val model = blockViewModels.firstOrNull()
                                val isProcessingBlocksList = model?.isProcessingBlock == true
                                if (isProcessingBlocksList) {
                                    // A processing group counts as finished once any group follows
                                    // it. For example, with three groups lastIndex is 2, so group
                                    // 1 is finished and group 2 is not. The derived state reads
                                    // blocks.value, so it updates as groups are appended.
                                    val isFinished = remember(blocks) { derivedStateOf { blocks.value.lastIndex > index } }
                                    ProcessingBlockView(processingViewModels = blockViewModels, isFinished = isFinished.value)
                                } else {
                                    blockViewModels.forEach { blockViewModel ->
                                        MessageBlockView(blockViewModel = blockViewModel, animate = animate)
                                    }
                                }
                            }
                        }
                    }
                }

                val isLastBlockProcessing by remember(blocks) {
                    // Looks at the last block of the last group. While that block is processing,
                    // the status row below is hidden; it returns once a non-processing block ends
                    // the list.
                    derivedStateOf {
                        blocks.value.lastOrNull()?.lastOrNull()?.isProcessingBlock == true
                    }
                }

                if (!isLastBlockProcessing) {
                    DisableSelection {
                        // A missing flow is mapped to NoStatus, which renders nothing.
                        when (val status = agentStatus?.value ?: VisibleAgentStatus.NoStatus) {
                            is VisibleAgentStatus.CustomStatus -> {
                                AnimatedStatusText(status.status)
                            }
                            is VisibleAgentStatus.Thinking -> {
                                AnimatedStatusText(
                                    label = AIAAgentsFrontendBundle.message(
                                        "aia.agents.thinking"
                                    )
                                )
                            }
                            is VisibleAgentStatus.Initializing -> {
                                AnimatedStatusText(
                                    label = AIAAgentsFrontendBundle.message(
                                        "aia.agents.initializing"
                                    )
                                )
                            }
                            is VisibleAgentStatus.NoStatus -> {
                                // Do nothing
                            }
                        }
                    }
                }
            }
        )
    }
}

/**
 * Shows a progress indicator beside a grey label, spaced 6dp apart and vertically centered.
 */
@Composable
private fun AnimatedStatusText(label: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ProgressIndicator()

        // Appends an ellipsis unless the label already ends in one. Trailing whitespace is ignored
        // only for this check, so "Thinking" becomes "Thinking...", while "Loading... " is kept
        // unchanged, trailing space included.
        val textWithDots = if (label.trimEnd().endsWith("...")) label else "$label..."

        Text(
            textWithDots,
            color = AIATheme.colors.general.inactiveForeground
        )
    }
}
