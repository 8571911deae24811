/*
 * Renders an agent tool step in the chat as Compose UI. ToolBlockView collects the tool view
 * model's flows into state and picks an icon from the tool type. It then draws either a single
 * icon-and-text line or a StepCard with a header, a body and a status footer. ApprovableStepCard
 * and InactiveEventView each come as two overloads: an outer one collects the string flows and
 * builds title and content lambdas, and an inner one lays those lambdas out. The step status is
 * handed down as a flow to the header, footer and indicator components, while StatusIcon maps an
 * already collected status to a progress indicator or an icon.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement.spacedBy
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.components.ApprovalStatusBlock
import com.intellij.ml.llm.agents.frontend.compose.ui.components.ApproveBlock
import com.intellij.ml.llm.agents.frontend.compose.ui.components.MarkdownTitleHeaderView
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StatusIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StepCard
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StyledMarkdownText
import com.intellij.ml.llm.agents.frontend.compose.ui.components.TextTitleHeaderView
import com.intellij.ml.llm.agents.frontend.compose.ui.components.TextWithIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel.AnimatedMarkdownTextContainer
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.ProgressIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.getForcedOrDefaultColor
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.FullFeaturedMarkdown
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.theming.ProvideAIAssistantMarkdownStyling
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ActionWithIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.InputRequestOptions
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.MenuAction
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import com.intellij.ml.llm.aui.events.api.StepStatus
import com.intellij.ml.llm.aui.events.api.ToolType
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionId
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/**
 * Composable function to display a tool block in the UI.
 */
@Composable
fun ToolBlockView(toolBlock: AgentMessageBlockViewModel.ToolViewModel) {
    // Each collectAsState subscribes to a view model flow, so a new status, text, details value or
    // action set recomposes this view with the latest value.
    val status = toolBlock.status.collectAsState()
    val text = toolBlock.text.collectAsState()
    val details = toolBlock.details.collectAsState()
    val approvalActions = toolBlock.approvalActions().collectAsState()
    val cancelAction = toolBlock.cancelAction().collectAsState()
    val menuItems = toolBlock.menuActions().collectAsState()
    // Test and Run share the Execute icon. Mcp or a missing tool type gives null, which leaves the
    // step without a leading icon.
    val toolIcon = when (toolBlock.toolType) {
        ToolType.Test -> AllIconsKeys.Actions.Execute
        ToolType.Build -> AllIconsKeys.Actions.Compile
        ToolType.Run -> AllIconsKeys.Actions.Execute
        ToolType.Read -> AllIconsKeys.Actions.Show
        ToolType.Edit -> AllIconsKeys.Actions.Edit
        ToolType.Plan -> AllIconsKeys.Actions.Checked
        ToolType.Search -> AllIconsKeys.Actions.Search
        ToolType.Download -> AllIconsKeys.Actions.Download
        ToolType.Mcp, null -> null
    }
    // Rejected and canceled steps are dimmed: the icon, title and body all take the theme's
    // inactive foreground. Any other status uses getForcedOrDefaultColor with Unspecified as its
    // fallback.
    val color: Color =
        if (status.value == StepStatus.REJECTED || status.value == StepStatus.CANCELED) {
            AIATheme.colors.general.inactiveForeground
        }
        else {
            getForcedOrDefaultColor(Color.Unspecified)
        }

    // The compact single-line form is used only when all three are absent: details (null or
    // empty), an approval request and menu items. For example, a finished read step with just a
    // title renders as one line. Any one of them present switches to the card.
    if (details.value.isNullOrEmpty() && approvalActions.value == null && menuItems.value.isEmpty()) {
        TextWithIcon(
            icon = toolIcon?.let {
                {
                    // Built only when toolIcon is non-null; otherwise TextWithIcon receives null
                    // for its icon. The null contentDescription marks the icon as decorative.
                    Icon(
                        key = toolIcon,
                        contentDescription = null,
                        tint = color
                    )
                }
            },
            textContent = {
                StyledMarkdownText(
                    text = text.value,
                    primaryColor = color,
                )
            }
        )
    } else {
        // The header gets the status flow itself rather than the collected value, alongside the
        // approval options and menu items.
        StepCard(
            header = {
                MarkdownTitleHeaderView(
                    text.value,
                    approvalActions.value,
                    menuItems.value,
                    toolBlock.status,
                    iconColor = color,
                    titleColor = color,
                    iconKey = toolIcon,
                )
            },
            body = details.value?.let {
                {
                    // The body exists whenever details is non-null. This includes an empty string
                    // when an approval or menu items forced the card form.
                    StyledMarkdownText(
                        text = it,
                        primaryColor = color,
                        secondaryColor = color,
                    )
                }
            },
            footer = {
                ApprovalStatusBlock(
                    approval = approvalActions.value,
                    statusFlow = toolBlock.status,
                ) {
                    // The trailing lambda supplies the status indicator that ApprovalStatusBlock
                    // shows. It carries the current cancel action, if any.
                    StatusIndicator(toolBlock.status, cancelAction = cancelAction.value)
                }
            }
        )
    }
}


/**
 * Routes by approval state. A pending approval request goes to ApprovableStepCard with the menu
 * actions and tool icon. Otherwise InactiveEventView shows the step in the inactive foreground,
 * with the tool icon used as the completed icon.
 */
@Composable
internal fun ToolBlockView____(toolBlock: AgentMessageBlockViewModel.ToolViewModel) {
  var actionForApproval = toolBlock.approvalActions().collectAsState()
  var cancelAction = toolBlock.cancelAction().collectAsState()
  val menuActions = toolBlock.menuActions().collectAsState()
  // Same tool-type-to-icon mapping as ToolBlockView, typed as a nullable IconKey.
  var toolIcon: IconKey? = when (toolBlock.toolType) {
    ToolType.Search -> AllIconsKeys.Actions.Search
    ToolType.Download -> AllIconsKeys.Actions.Download
    ToolType.Edit -> AllIconsKeys.Actions.Edit
    ToolType.Read -> AllIconsKeys.Actions.Show
    ToolType.Run -> AllIconsKeys.Actions.Execute
    ToolType.Test -> AllIconsKeys.Actions.Execute
    ToolType.Build -> AllIconsKeys.Actions.Compile
    ToolType.Plan -> AllIconsKeys.Actions.Checked
    ToolType.Mcp -> null
    null -> null
    else -> TODO()
  }

  if(actionForApproval.value != null) {
    ApprovableStepCard(
      toolBlock.status,
      titleTextFlow = toolBlock.text,
      contentTextFlow = toolBlock.details,
      approval = actionForApproval.value,
      cancelAction = cancelAction.value,
      menuItems = menuActions.value,
      iconKey = toolIcon
    )
  }
  else
    InactiveEventView(
      toolBlock.chatSessionId,
      toolBlock.eventId,
      status = toolBlock.status,
      titleText = toolBlock.text,
      contentText = toolBlock.details,
      cancelAction = cancelAction.value,
      completedIcon = toolIcon,
      foregroundColor = AIATheme.colors.general.inactiveForeground
    )
}

/**
 * Collects the title and content flows and turns them into composable lambdas for the layout
 * overload below. A null title becomes an empty header text, and null content means the card has
 * no body.
 */
@Composable
fun ApprovableStepCard(
  statusFlow: StateFlow<StepStatus>,
  titleTextFlow: StateFlow<String?>,
  contentTextFlow: StateFlow<String?>,
  approval: InputRequestOptions? = null,
  cancelAction: ActionWithIcon? = null,
  menuItems: Collection<MenuAction> = emptyList(),
  foregroundColor: Color = Color.Unspecified,
  iconKey: IconKey? = null,
  stepStatusIcon: @Composable (() -> Unit)? = null,
  ) {

  val titleText = titleTextFlow.collectAsState().value
  val contentText = contentTextFlow.collectAsState().value

  // Passes foregroundColor for both color arguments of TextTitleHeaderView, so the title and its
  // icon share one color.
  val titleComponent: @Composable () -> Unit = { TextTitleHeaderView(titleText.orEmpty(), approval, menuItems, statusFlow, foregroundColor, foregroundColor, iconKey) }
  // The body text uses Color.Unspecified rather than foregroundColor, so it keeps the default
  // markdown color.
  val contentComponent: (@Composable (() -> Unit))? = contentText?.let{ { StyledMarkdownText(it, Color.Unspecified) } }
  ApprovableStepCard(
    statusFlow = statusFlow,
    titleComponent = titleComponent,
    contentComponent = contentComponent,
    approval = approval,
    cancelAction = cancelAction,
    foregroundColor = foregroundColor,
    stepStatusIcon = stepStatusIcon,
  )
}

/**
 * Places the StepCard and, when present, the ApproveBlock side by side in a top-aligned row.
 */
@Composable
fun ApprovableStepCard(
  statusFlow: StateFlow<StepStatus>,
  titleComponent: (@Composable () -> Unit)? = null,
  contentComponent: (@Composable () -> Unit)? = null,
  approval: InputRequestOptions? = null,
  cancelAction: ActionWithIcon? = null,
  foregroundColor: Color = Color.Unspecified,
  stepStatusIcon: @Composable (() -> Unit)? = null,
) {
  Column(verticalArrangement = spacedBy(8.dp)) {
    Row(horizontalArrangement = spacedBy(6.dp), verticalAlignment = Alignment.Top) {
      // The footer uses the caller's stepStatusIcon if one is given. Otherwise it falls back to
      // StatusIndicator with the foreground color and cancel action.
      StepCard(
        header = titleComponent,
        body = contentComponent,
        footer = {
          ApprovalStatusBlock(approval, statusFlow = statusFlow, statusIndicatorProvider = {
            if (stepStatusIcon != null) stepStatusIcon()
            else
              StatusIndicator(
                statusFlow,
                foregroundColor,
                cancelAction
              )
          }
          )
        }
      )
      // The approval controls appear only while an approval request exists, to the right of the
      // card.
      if(approval != null)
        ApproveBlock(approval)
    }
  }
}

/**
 * Collects the title and content flows and builds their views. A null title or null content
 * removes that part entirely. The lambdas are then handed to the layout overload below.
 */
@Composable
fun InactiveEventView(
  chatSessionId: ChatSessionId,
  eventId: ChatSessionEventId,
  status: StateFlow<StepStatus>,
  titleText: StateFlow<String?>,
  contentText: StateFlow<String?>,
  cancelAction: ActionWithIcon? = null,
  stepStatusIcon: (@Composable () -> Unit)? = null,
  completedIcon: IconKey? = null,
  foregroundColor: Color,
) {
  val title = titleText.collectAsState().value
  val content = contentText.collectAsState().value
  val titleComponent: @Composable (() -> Unit)? =
    title?.let { {
      // SelectionContainer lets the user select and copy the markdown title text.
      SelectionContainer {
        FullFeaturedMarkdown(it, modifier = Modifier.testTag("InactiveEventTitle")) { }
      } }
    }
  // The scope is tied to this composition and is cancelled when it leaves. It is given to the
  // markdown view model created for the details.
  val scope = rememberCoroutineScope()
  val contentComponent: @Composable (() -> Unit)? = content?.let {
    {
      // Details are rendered through a fresh MarkdownViewModel built from the scope, session id,
      // event id, content and an empty list. The test tag lets UI tests find the details block.
      AnimatedMarkdownTextContainer(
        viewModel = AgentMessageBlockViewModel.MarkdownViewModel(
          scope,
          chatSessionId,
          eventId,
          it,
          emptyList()
        ),
        modifier = Modifier.testTag("InactiveEventDetails")
      )
    }
  }
  InactiveEventView(status, titleComponent, contentComponent, cancelAction, stepStatusIcon, completedIcon, foregroundColor)
}

/**
 * Lays out a leading status icon, then a column with the title row and the content below it.
 * Markdown inside both takes foregroundColor as its block text color.
 */
@Composable
fun InactiveEventView(
  statusFlow: StateFlow<StepStatus>,
  titleComponent: (@Composable () -> Unit)? = null,
  contentComponent: (@Composable () -> Unit)? = null,
  cancelAction: ActionWithIcon? = null,
  stepStatusIcon: @Composable (() -> Unit)? = null,
  completedIcon: IconKey? = null,
  foregroundColor: Color,
) {
  val status = statusFlow.collectAsState().value
  Row(horizontalArrangement = spacedBy(6.dp), verticalAlignment = Alignment.Top) {
    // A caller-supplied stepStatusIcon replaces the default. The default StatusIcon always uses
    // the inactive foreground, whatever foregroundColor is.
    if (stepStatusIcon != null) stepStatusIcon()
    else StatusIcon(status, AIATheme.colors.general.inactiveForeground, completedIcon)
    Column(verticalArrangement = spacedBy(8.dp)) {
      ProvideAIAssistantMarkdownStyling(blockTextColor = foregroundColor) {
        // FlowRow lets the cancel link wrap below a long title instead of being pushed out of
        // view.
        FlowRow(horizontalArrangement = spacedBy(4.dp), verticalArrangement = spacedBy(4.dp)) {
          titleComponent?.invoke()
          // The cancel link is shown only when a cancel action exists. It uses the file foreground
          // color and a hand cursor on hover.
          if (cancelAction != null) {
              val buttonForeground = AIATheme.colors.file.foreground

              Text(
                text = AIAAgentsFrontendBundle.message("aia.agents.cancel.button.text"),
                modifier = Modifier
                  .pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true)
                  .clickable(
                    onClick = remember(cancelAction) { { cancelAction.execute() } },
                  ),
                color = buttonForeground
              )
          }
        }
        contentComponent?.invoke()
      }
    }
  }
}

/**
 * Draws the icon for one step status. In-progress shows a spinner, the three failure-like statuses
 * share a close icon, and completed shows a check or a supplied icon.
 */
@Composable
private fun StatusIcon(
  status: StepStatus,
  color: Color = AIATheme.colors.steps.statusIndicatorColor,
  completedIcon: IconKey? = null,
) {
  when (status) {
    StepStatus.IN_PROGRESS -> {
      ProgressIndicator(
        modifier = Modifier.testTag("InProgressIcon")
      )
    }

    // The content description is the status name in lowercase; for example, FAILED becomes
    // "failed".
    StepStatus.CANCELED, StepStatus.FAILED, StepStatus.REJECTED -> Icon(
      AllIconsKeys.General.Close,
      status.name.lowercase(),
      Modifier.testTag("StatusIcon"),
      tint = color
    )

    StepStatus.COMPLETED -> {
      // Shadows the parameter with a non-null icon. A step created with a tool icon shows that
      // icon on completion, and one without falls back to the check mark.
      val completedIcon = completedIcon ?: AllIconsKeys.Actions.Checked
      Icon(
        completedIcon,
        AIAAgentsFrontendBundle.message("aia.agents.file.status.completed.text"),
        Modifier.testTag("StatusIcon"),
        tint = color
      )
    }
  }
}
