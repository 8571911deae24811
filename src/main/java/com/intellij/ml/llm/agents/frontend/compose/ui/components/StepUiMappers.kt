/*
 * Builds the header and approval UI for agent steps with Compose and Jewel components.
 * TextTitleHeaderView and MarkdownTitleHeaderView differ only in how the title is drawn. Both go
 * through BaseTitleHeaderView, which wraps an optional tinted icon and passes title, action and
 * warning panels to StepHeaderLayout. ApprovalStatusBlock and DefaultHeaderWarningBlock each
 * collect a StateFlow<StepStatus> and react only while the status is IN_PROGRESS and approval
 * options exist; otherwise ApprovalStatusBlock shows the caller's status indicator.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.max
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ActionWithIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.InputRequestOptions
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.MenuAction
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import com.intellij.ml.llm.aui.events.api.StepStatus
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icon.IconKey

/**
 * Private wrapper that forwards the approval options unchanged to ApproveBlock.
 */
@Composable
private fun ApproveRunSkipBlock(
  approval: InputRequestOptions,
) {
  ApproveBlock(approval)
}

/**
 * Shows the approval block while the step waits for approval, otherwise the status indicator.
 */
@Composable
fun ApprovalStatusBlock(
  approval: InputRequestOptions?,
  statusFlow: StateFlow<StepStatus>,
  modifier: Modifier = Modifier,
  statusIndicatorProvider: @Composable () -> Unit,
) {
  // Collecting as state recomposes this block on every status change, so the switch between
  // approval block and indicator follows the flow.
  val status by statusFlow.collectAsState()
  DisableSelection {
    // Both conditions must hold: a step with approval options whose status has left IN_PROGRESS
    // falls through to the status indicator.
    if (approval != null && status == StepStatus.IN_PROGRESS) {
      Box(modifier = modifier.padding(top = 3.dp).fillMaxWidth(), contentAlignment = Alignment.CenterStart) {
        ApproveRunSkipBlock(approval)
      }
    } else {
      // keep the row at least as tall as the larger of the slim default and slim outlined buttons
      val globalInstanceId = JewelTheme.instanceUuid
      // Keyed on the theme instance uuid, so each button style is read again only when the Jewel
      // theme instance changes and is reused across other recompositions.
      val actionButtonMinHeight = remember(globalInstanceId) { readSlimDefaultButtonStyle() }.metrics.minSize.height
      val fullButtonMinHeight = remember(globalInstanceId) { readSlimOutlinedButtonStyle() }.metrics.minSize.height
      // The larger minimum wins, e.g. a 24dp default and a 28dp outlined minimum give the row a
      // 28dp minimum height.
      val rowMinHeight = max(actionButtonMinHeight, fullButtonMinHeight)
      Box(
        modifier = modifier
          .padding(top = 3.dp)
          .heightIn(min = rowMinHeight)
          .fillMaxWidth(),
        contentAlignment = Alignment.CenterStart
      ) {
        statusIndicatorProvider()
      }
    }
  }
}


/**
 * Shows the localized waiting warning under the same condition ApprovalStatusBlock uses for its
 * approval block; in every other case it emits nothing.
 */
@Composable
fun DefaultHeaderWarningBlock(approval: InputRequestOptions?, statusFlow: StateFlow<StepStatus>) {
  val status by statusFlow.collectAsState()
  if (status == StepStatus.IN_PROGRESS && approval != null) {
    HeaderWarningText(AIAAgentsFrontendBundle.message("aia.agents.waiting.for.response.text"))
  }
}

@Composable
fun HeaderActionsBlock(
  menuItems: Collection<MenuAction> = emptyList(),
  actions: Collection<ActionWithIcon> = emptyList(),
  iconModifier: Modifier = Modifier,
) {
  DisableSelection {
    Row(
      horizontalArrangement = Arrangement.spacedBy(2.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // invisible zero-width text that gives the row a baseline
      Text(
        text = " ",
        modifier = Modifier.alignByBaseline().width(0.dp),
        color = Color.Transparent,
      )

      // Each action becomes a tooltip icon button, in collection order, ahead of the overflow
      // menu.
      actions.forEach { action ->
        IconActionButtonWithTooltip(action.getIcon(), action.execute, action.title, iconModifier = iconModifier)
      }
      // With no menu items the overflow menu is not drawn at all.
      if (menuItems.isNotEmpty()) {
        val menuMapping = menuItems.map { it.title }
        // The menu reports the chosen title, so the callback runs the first item with that title;
        // duplicate titles run only the first and an unmatched title does nothing. The lambda is
        // rebuilt when menuItems changes.
        val chooseCallback: (String) -> Unit = remember(menuItems) { { action: String -> menuItems.firstOrNull { it.title == action }?.execute?.invoke() } }
        OverflowMenu(items = menuMapping, onItemChosen = chooseCallback)
      }
    }
  }
}

@Composable
fun TextTitleHeaderView(
  title: String,
  approval: InputRequestOptions?,
  menuItems: Collection<MenuAction> = emptyList(),
  statusFlow: StateFlow<StepStatus>,
  titleColor: Color = Color.Unspecified,
  iconColor: Color = Color.Unspecified,
  iconKey: IconKey? = null,
) {
  // Draws the title as plain header text in titleColor.
  BaseTitleHeaderView(
    { HeaderTitleText(title, titleColor) },
    approval,
    menuItems,
    statusFlow,
    iconColor,
    iconKey
  )
}

@Composable
fun MarkdownTitleHeaderView(
  title: String,
  approval: InputRequestOptions?,
  menuItems: Collection<MenuAction> = emptyList(),
  statusFlow: StateFlow<StepStatus>,
  titleColor: Color = Color.Unspecified,
  iconColor: Color = Color.Unspecified,
  iconKey: IconKey? = null,
) {
  // Renders the title as styled markdown; everything else matches TextTitleHeaderView.
  BaseTitleHeaderView(
    { StyledMarkdownText(title, titleColor) },
    approval,
    menuItems,
    statusFlow,
    iconColor,
    iconKey
  )
}

@Composable
private fun BaseTitleHeaderView(
  title: @Composable () -> Unit,
  approval: InputRequestOptions?,
  menuItems: Collection<MenuAction> = emptyList(),
  statusFlow: StateFlow<StepStatus>,
  iconColor: Color = Color.Unspecified,
  iconKey: IconKey? = null,
) {
  // With a null iconKey, iconBlock stays null and the layout gets no icon.
  val iconBlock = iconKey?.let {
    @Composable {
      Icon(
        key = it,
        contentDescription = null,
        tint = iconColor,
      )
    }
  }
  StepHeaderLayout(
    icon = iconBlock,
    titleContent = title,
    actionPanel = {
      HeaderActionsBlock(menuItems)
    },
    warningPanel = { DefaultHeaderWarningBlock(approval, statusFlow) },
  )
}
