package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import com.intellij.ml.llm.agents.frontend.compose.ui.getForcedOrDefaultColor
import com.intellij.ml.llm.agents.frontend.compose.ui.components.ApprovalStatusBlock
import com.intellij.ml.llm.agents.frontend.compose.ui.components.MarkdownTitleHeaderView
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StatusIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StepCard
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StyledMarkdownText
import com.intellij.ml.llm.agents.frontend.compose.ui.components.TextWithIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel
import com.intellij.ml.llm.aui.events.api.StepStatus
import com.intellij.ml.llm.aui.events.api.ToolType
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/**
 * Composable function to display a tool block in the UI.
 */
@Composable
fun ToolBlockView(toolBlock: AgentMessageBlockViewModel.ToolViewModel) {
    // Collecting each value as state makes this block recompose when any of them changes.
    val status = toolBlock.status.collectAsState()
    val text = toolBlock.text.collectAsState()
    val details = toolBlock.details.collectAsState()
    val approvalActions = toolBlock.approvalActions().collectAsState()
    val cancelAction = toolBlock.cancelAction().collectAsState()
    val menuItems = toolBlock.menuActions().collectAsState()
    // Mcp tools and a null tool type get no icon. Test and Run share the Execute icon.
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
    // Rejected and canceled steps are dimmed with the inactive foreground. Icon, header and text
    // all share this colour so the whole block greys out together.
    val color: Color =
        if (status.value == StepStatus.REJECTED || status.value == StepStatus.CANCELED) {
            AIATheme.colors.general.inactiveForeground
        }
        else {
            getForcedOrDefaultColor(Color.Unspecified)
        }

    // Use the compact one-line form only when there is nothing to expand or act on: details null
    // or empty, no approval actions, and no menu items. Any one of these switches to the full
    // card.
    if (details.value.isNullOrEmpty() && approvalActions.value == null && menuItems.value.isEmpty()) {
        // When toolIcon is null, the icon slot is passed as null rather than as an empty lambda.
        TextWithIcon(
            icon = toolIcon?.let {
                {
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
                    StatusIndicator(toolBlock.status, cancelAction = cancelAction.value)
                }
            }
        )
    }
}
