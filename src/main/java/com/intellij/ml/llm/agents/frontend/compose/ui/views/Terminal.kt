/*
 * Renders an agent's terminal step as a card that shows a title, the shell-highlighted command,
 * and its approval and run status, with optional output and markdown details. The view-model
 * overload collects the action flows and passes everything to the flow-based overload. That
 * overload shows a padded card while output is null and moves the card into a collapsible panel
 * once output exists. The step status flow is passed down as a flow and collected separately by
 * each composable that needs it, so each one recomposes on its own when the status changes.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString

import com.intellij.ml.llm.agents.frontend.compose.model.ActionIconKey
import com.intellij.ml.llm.agents.frontend.compose.ui.HierarchyType
import com.intellij.ml.llm.agents.frontend.compose.ui.LocalHierarchyTypeProvider
import com.intellij.ml.llm.agents.frontend.compose.ui.getForcedOrDefaultColor
import com.intellij.ml.llm.agents.frontend.compose.ui.components.ApprovalStatusBlock
import com.intellij.ml.llm.agents.frontend.compose.ui.components.DefaultHeaderWarningBlock
import com.intellij.ml.llm.agents.frontend.compose.ui.components.HeaderActionsBlock
import com.intellij.ml.llm.agents.frontend.compose.ui.components.HeaderTitleText
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StatusIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StepCardContent
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StepHeaderLayout
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StyledTextArea
import com.intellij.ml.llm.agents.frontend.compose.ui.components.stepCardStyleWithPadding
import com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel.AnimatedMarkdownTextContainer
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.LocalProject
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.ZeroHeightCollapsiblePanel
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.getIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ActionWithIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.InputRequestOptions
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.MenuAction
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import com.intellij.ml.llm.aui.events.api.StepStatus
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.openapi.components.service
import com.intellij.openapi.ide.CopyPasteManager

import kotlinx.coroutines.flow.StateFlow

import org.jetbrains.jewel.bridge.code.highlighting.CodeHighlighterFactory
import org.jetbrains.jewel.foundation.code.MimeType
import org.jetbrains.jewel.foundation.code.highlighting.NoOpCodeHighlighter
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icon.IconKey

@Composable
fun TerminalBlockView(terminal: AgentMessageBlockViewModel.TerminalViewModel) {
  // These four action flows are collected here and passed down as plain values, while the command,
  // status, output and details stay flows for the inner overload to collect.
  val commandApproval = terminal.approvalActions().collectAsState().value
  val openTerminalAction = terminal.openTerminalAction().collectAsState().value
  val cancelAction = terminal.cancelAction().collectAsState().value
  val menuActions = terminal.menuActions().collectAsState().value
  TerminalBlockView(
    terminal.chatSessionId,
    terminal.eventId,
    terminal.command,
    terminal.status,
    terminal.output,
    terminal.details,
    commandApproval,
    openTerminalAction,
    cancelAction,
    menuActions
  )
}

@Composable
fun TerminalBlockView(
  chatSessionId: ChatSessionId,
  eventId: ChatSessionEventId,
  commandFlow: StateFlow<String>,
  statusFlow: StateFlow<StepStatus>,
  outputFlow: StateFlow<String?>,
  detailsFlow: StateFlow<String?>,
  commandApproval: InputRequestOptions?,
  openTerminalAction: ActionWithIcon?,
  cancelAction: ActionWithIcon?,
  menuItems: Collection<MenuAction> = emptyList(),
) {
  // The command is kept as State and read through value at each use, including inside the panel's
  // header lambda.
  val command = commandFlow.collectAsState()
  val output = outputFlow.collectAsState().value
  val details = detailsFlow.collectAsState().value
  // Until output arrives, the card stands alone with step-card padding. After that, the card
  // becomes the header of a collapsible panel with the output text as its body, and it gets the
  // default Modifier instead of the padding.
  if (output == null) {
    TerminalCommandView(command.value, statusFlow, commandApproval, openTerminalAction, cancelAction, menuItems, Modifier.stepCardStyleWithPadding())
  }
  else {
    ZeroHeightCollapsiblePanel({
                                 TerminalCommandView(command.value, statusFlow, commandApproval, openTerminalAction, cancelAction, menuItems)
                               },
                               {
                                 StyledTextArea(output)
                               })
  }
  // The scope is remembered across recompositions and handed to the markdown view model built for
  // the details.
  val scope = rememberCoroutineScope()
  if (details != null) {
    // Details appear below the card or panel, in both cases. The final argument is an empty list.
    AnimatedMarkdownTextContainer(AgentMessageBlockViewModel.MarkdownViewModel(scope, chatSessionId, eventId, details, emptyList()))
  }
}

@Composable
private fun TerminalCommandView(
  command: String,
  status: StateFlow<StepStatus>,
  commandApproval: InputRequestOptions?,
  openTerminalAction: ActionWithIcon?,
  cancelAction: ActionWithIcon?,
  menuActions: Collection<MenuAction> = emptyList(),
  modifier: Modifier = Modifier,
) {
  val statusCollected = status.collectAsState().value
  // Canceled and rejected steps dim only the title row. Any other status yields
  // getForcedOrDefaultColor(Color.Unspecified), and if that is still Unspecified,
  // TerminalTitleView falls back to LocalContentColor.
  val color = when (statusCollected) {
    StepStatus.CANCELED, StepStatus.REJECTED -> AIATheme.colors.general.inactiveForeground
    else -> getForcedOrDefaultColor(Color.Unspecified)
  }
  StepCardContent(
    {
      TerminalTitleView(command, status, commandApproval, openTerminalAction, color, AIATheme.icons.terminal, menuActions)
    },
    {
      // The command text always uses the default foreground, whatever the status, because
      // ShellText reads LocalContentColor for its colour.
      CompositionLocalProvider(LocalContentColor provides getForcedOrDefaultColor(AIATheme.colors.general.defaultForeground)) {
        ShellText(command)
      }
    },
    {
      // The status indicator, which carries the cancel action, is nested inside the approval block
      // for the same status flow.
      ApprovalStatusBlock(commandApproval, status) {
        StatusIndicator(status, cancelAction = cancelAction)
      }
    },
    modifier)
}

@Composable
private fun ShellText(command: String) {
  val project = LocalProject.current
  // Highlighting is skipped for steps rendered as background processing
  val codeHighlighter = remember(project) { project?.service<CodeHighlighterFactory>()?.createHighlighter() }
    .takeIf { LocalHierarchyTypeProvider.current != HierarchyType.BackgroundProcessing } ?: NoOpCodeHighlighter
  // The plain, unhighlighted command is shown until the highlighter's flow emits its first
  // annotated result.
  val annotatedCodeString = codeHighlighter.highlight(command, MimeType.Known.SHELL).collectAsState(AnnotatedString(command))
  Text(annotatedCodeString.value, color = LocalContentColor.current)
}

@Composable
private fun TerminalTitleView(
  command: String,
  status: StateFlow<StepStatus>,
  approvalOptions: InputRequestOptions?,
  openTerminalAction: ActionWithIcon?,
  color: Color = Color.Unspecified,
  icon: IconKey? = null,
  menuActions: Collection<MenuAction> = emptyList(),
) {
  // The parameter is shadowed so that an Unspecified colour resolves to the surrounding content
  // colour and the icon and title share one tint.
  val color = if (color == Color.Unspecified) LocalContentColor.current else color
  StepHeaderLayout(
    icon = (@Composable {
      // The non-null assertion cannot fail here, because this lambda is kept only when icon is
      // non-null. Otherwise the layout gets null and no icon slot.
      Icon(icon!!, null, tint = color)
    }).takeIf { icon != null },
    titleContent = (@Composable {
      // The title is a fixed bundle string, and the command itself appears only in the card body.
      HeaderTitleText(AIAAgentsFrontendBundle.message("aia.agents.terminal.title.text"), color = color)
    }),
    actionPanel = (@Composable {
      TerminalHeaderRightPanel(command, status, openTerminalAction, menuActions)
    }),
    warningPanel = (@Composable {
      DefaultHeaderWarningBlock(approvalOptions, status)
    }),
  )
}

@Composable
private fun TerminalHeaderRightPanel(
  command: String,
  status: StateFlow<StepStatus>,
  openTerminalAction: ActionWithIcon?,
  menuActions: Collection<MenuAction> = emptyList(),
) {
  val statusCollected = status.collectAsState().value
  // The list is rebuilt on every recomposition from the current status. For example, a REJECTED
  // step with an open-terminal action gets two actions, copy first and open second. A RUNNING-like
  // status without that action gets none.
  val actions = buildList {
    if (statusCollected == StepStatus.CANCELED || statusCollected == StepStatus.REJECTED) {
      add(ActionWithIcon(AIAAgentsFrontendBundle.message("aia.agents.copy.to.clipboard.text"), { ActionIconKey.COPY.getIcon() }, {
        // This copies the command string captured for this panel, not anything from the output.
        CopyPasteManager.copyTextToClipboard(command)
      }))
    }
    if (openTerminalAction != null) {
      add(ActionWithIcon(AIAAgentsFrontendBundle.message("aia.agents.terminal.open.text"), { ActionIconKey.OPEN_IN_TOOL_WINDOW.getIcon() }, {
        // The action is wrapped so that its label and icon come from this view, while execution is
        // delegated to the supplied action.
        openTerminalAction.execute()
      }))
    }
  }
  // Menu items pass through unchanged, alongside the status-dependent actions.
  HeaderActionsBlock(menuItems = menuActions, actions = actions)
}
