/*
 * Renders one MCP tool step of an agent message as a card, dimmed when the step was rejected or
 * canceled. McpBlockView collects the view model's status and details flows and chooses a content
 * color. If details exist, the card goes into a collapsible panel that shows them as markdown;
 * otherwise only the padded card is shown. McpStepCard fills the card's header with the tool name,
 * approval and menu actions, and its footer with the approval state and a status indicator that
 * can cancel.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.intellij.ml.llm.agents.frontend.compose.ui.getForcedOrDefaultColor
import com.intellij.ml.llm.agents.frontend.compose.ui.components.ApprovalStatusBlock
import com.intellij.ml.llm.agents.frontend.compose.ui.components.MarkdownTitleHeaderView
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StatusIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StepCardContent
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StyledMarkdownText
import com.intellij.ml.llm.agents.frontend.compose.ui.components.stepCardStyleWithPadding
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.ZeroHeightCollapsiblePanel
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel
import com.intellij.ml.llm.aui.events.api.StepStatus

@Composable
fun McpBlockView(mcp: AgentMessageBlockViewModel.McpViewModel) {
  val mcpStatus by mcp.status.collectAsState()
  val details by mcp.details.collectAsState()
  // Only REJECTED and CANCELED use the theme's inactive foreground. Every other status gets
  // getForcedOrDefaultColor(Color.Unspecified). The chosen color is shared by the icon, the title
  // and the details text.
  val color = when (mcpStatus) {
    StepStatus.REJECTED, StepStatus.CANCELED -> AIATheme.colors.general.inactiveForeground
    else -> getForcedOrDefaultColor(Color.Unspecified)
  }

  // The panel path passes no modifier, so stepCardStyleWithPadding is applied only when the card
  // stands alone.
  details
    ?.let {
      ZeroHeightCollapsiblePanel(
        {
          McpStepCard(mcp, color)
        },
        {
          StyledMarkdownText(it, color)
        }
      )
    }
  ?: run {
    McpStepCard(mcp, color, Modifier.stepCardStyleWithPadding())
  }
}

@Composable
private fun McpStepCard(
  mcp: AgentMessageBlockViewModel.McpViewModel,
  contentColor: Color,
  modifier: Modifier = Modifier,
) {
  // The header and the footer both read the same collected approvalActions, so they recompose
  // together when it changes.
  val approvalActions by mcp.approvalActions().collectAsState()
  val cancelAction by mcp.cancelAction().collectAsState()
  val menuItems by mcp.menuActions().collectAsState()
  // The status flow is passed on uncollected, so the header, footer and indicator each collect it
  // themselves.
  StepCardContent(
    modifier = modifier,
    header = {
      MarkdownTitleHeaderView(
        title = mcp.toolName,
        approval = approvalActions,
        menuItems = menuItems,
        statusFlow = mcp.status,
        iconColor = contentColor,
        titleColor = contentColor,
        iconKey = AIATheme.icons.mcpLogo
      )
    },
    footer = {
      ApprovalStatusBlock(
        approval = approvalActions,
        statusFlow = mcp.status,
        statusIndicatorProvider = {
          StatusIndicator(
            statusFlow = mcp.status,
            cancelAction = cancelAction
          )
        }
      )
    }
  )
}
