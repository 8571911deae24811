/*
 * Renders a user prompt as a rounded card, with the prompt text on the left and a row of action
 * buttons on the right, and any attachments in the footer. Prompt, attachments, response and
 * revert flags are collected from the view model as state, so any change recomposes the card. The
 * rollback button is only shown once a response exists.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.compose.ui.components.AttachmentsView
import com.intellij.ml.llm.agents.frontend.compose.ui.components.RollbackActionButton
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.TextContainer
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.views.ChatMessageCard
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatMessageViewModel

@Composable
fun PromptMessageView(promptViewModel: ChatMessageViewModel.PromptViewModel) {
  // Each collectAsState subscribes to the view model's flow for as long as this composable stays
  // in composition.
  val prompt by promptViewModel.prompt.collectAsState()
  val attachments by promptViewModel.attachments.collectAsState()
  val hasResponse by promptViewModel.hasResponse.collectAsState()

  // Must be called from a composable context, because it collects revert state itself.
  val actionButtons = getActionButtons(promptViewModel, hasResponse)

  ChatMessageCard(
    modifier = Modifier.background(
      color = AIATheme.colors.general.promptMessageBackground,
      shape = RoundedCornerShape(AIATheme.metrics.roundCornerSize)
    ).padding(start = 16.dp, top = 8.dp, end = 10.dp, bottom = 8.dp),
    titleContent = {
      Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
      ) {
        // Weight 1f gives the text all the width that the action row does not take.
        Box(modifier = Modifier.weight(1f)) {
          TextContainer(prompt)
        }
        // Top alignment overrides the row's centring, so the buttons stay level with the first
        // line of a multi-line prompt.
        Box(modifier = Modifier.align(Alignment.Top)) {
          PromptMessageActions(actionButtons)
        }
      }
    },
    footerContent = {
      if (attachments.isNotEmpty()) {
        AttachmentsView(attachments, promptViewModel.onAttachmentClick)
      }
    }
  )
}

@Composable
private fun getActionButtons(
  promptViewModel: ChatMessageViewModel.PromptViewModel,
  hasResponse: Boolean
): List<ActionButton> {
  // After a rollback, isReverted turns true and the button is recomposed as disabled rather than
  // hidden.
  val isReverted by promptViewModel.isReverted.collectAsState()
  return listOf(
    ActionButton(isVisible = hasResponse) {
      RollbackActionButton(promptViewModel.rollbackAction, enabled = !isReverted)
    }
  )
}

@Composable
private fun PromptMessageActions(actionButtons: List<ActionButton>) {
  Row(
    horizontalArrangement = Arrangement.spacedBy(4.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    actionButtons.forEach { actionButton ->
      Box(
        modifier = Modifier.width(24.dp).height(24.dp)
      ) {
        // The 24×24 box is laid out even when the button is hidden, so showing it later does not
        // shift the layout.
        if (actionButton.isVisible) actionButton.content()
      }
    }
  }
}
