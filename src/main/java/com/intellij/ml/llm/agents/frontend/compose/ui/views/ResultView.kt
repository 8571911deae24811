/*
 * Renders the final result block of an agent run in Compose. The public ResultView collects the
 * view model's cancelled, text, changes and reverted state, so the block recomposes whenever any
 * of them changes. A cancelled result becomes a single icon-and-text row. Otherwise the private
 * ResultView picks a layout based on whether there are file changes. Without changes, it splits a
 * title off the markdown and offers an "open in editor" link. With changes, it shows a done header
 * with an optional rollback link, then a diff, then the markdown.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.compose.ui.components.DiffView
import com.intellij.ml.llm.agents.frontend.compose.ui.components.HeaderTitleText
import com.intellij.ml.llm.agents.frontend.compose.ui.components.LinkAction
import com.intellij.ml.llm.agents.frontend.compose.ui.components.LinkActionWithPopup
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StepHeaderLayout
import com.intellij.ml.llm.agents.frontend.compose.ui.components.TextWithIconCenter
import com.intellij.ml.llm.agents.frontend.compose.ui.components.rollbackConfirmationPopup
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.markdownUrlClickHandler
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.CollapsiblePanel
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.FullFeaturedMarkdown
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.theming.ProvideAIAssistantMarkdownStyling
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FileChangeViewModel
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle

import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.MenuScope
import org.jetbrains.jewel.ui.component.Text

@Composable
internal fun ResultView(report: AgentMessageBlockViewModel.ResultViewModel) {
  // The check compares against true, so a null or false value both fall through to the normal
  // result branch.
  val cancelled = report.cancelled.collectAsState().value
  if (cancelled == true) {
    CanceledView()
  }
  else {
    val text = report.text.collectAsState().value
    val changes = report.changes.collectAsState().value
    val isReverted = report.isReverted.collectAsState().value
    // When both the text and the change list are empty, nothing is drawn, so a result that has not
    // produced anything yet stays invisible.
    if (text.isNotEmpty() || changes.isNotEmpty()) {
      ResultView(text, changes, report.rollbackAction, isReverted, openInEditor = report.openInEditorMd)
    }
  }
}

@Composable
private fun CanceledView() {
  Row {
    // Aligning the box by its first baseline lets the icon-and-text pair line up on the text
    // baseline inside the row.
    Box(modifier = Modifier.alignBy(FirstBaseline)) {
      TextWithIconCenter({ thinCircleIcon() }, { Text(AIAAgentsFrontendBundle.message("aia.agents.result.canceled.text")) })
    }
  }
}

@Composable
private fun ResultView(
  text: String,
  changes: List<FileChangeViewModel>,
  rollbackAction: (() -> Unit)? = null,
  isReverted: Boolean,
  openInEditor: (title: String, content: String) -> Unit,
) {
  // The layout depends only on whether there are changes; the same text is rendered differently in
  // each branch.
  if (changes.isEmpty()) {
    val splitMarkdownTitle = splitMarkdownTitle(text)
    // If no title can be split off, the generic done text is used as the header, and the body
    // becomes the panel content.
    val title = splitMarkdownTitle.title ?: AIAAgentsFrontendBundle.message("aia.agents.result.done.text")
    val content = splitMarkdownTitle.body

    CollapsiblePanel({
                       // Keying remember on the callback, title and content keeps the same lambda
                       // across recompositions until one of the three changes. That lambda opens
                       // exactly the title and body shown in the panel.
                       val onEvent = remember(openInEditor, title, content) {
                         { openInEditor(title, content) }
                       }
                       ReportTitle(title, onEvent)
                     },
                     {
                       ProvideAIAssistantMarkdownStyling {
                         FullFeaturedMarkdown(content, onUrlClick = markdownUrlClickHandler)
                       }
                     },
                     isExpanded = true)
  }
  else {
    // In this branch the text is not split, so any leading title stays inside the rendered
    // markdown.
    CollapsiblePanel({ DoneTitle(rollbackAction, isReverted) },
                     {
                       Column(verticalArrangement = Arrangement.spacedBy(15.dp)) {
                         // The reverted flag goes to both the header and the diff, so both reflect
                         // the rollback state together.
                         DiffView(changes, isReverted = isReverted)
                         ProvideAIAssistantMarkdownStyling {
                           FullFeaturedMarkdown(text, onUrlClick = markdownUrlClickHandler)
                         }
                       }
                     },
                     isExpanded = true)
  }
}

@Composable
private fun DoneTitle(
  rollbackAction: (() -> Unit)? = null,
  isReverted: Boolean,
) {
  // DisableSelection keeps the header's text out of any surrounding text selection.
  DisableSelection {
    StepHeaderLayout(icon = { doneIcon() },
                     titleContent = {
                       val title = if (isReverted) {
                         AIAAgentsFrontendBundle.message("aia.agents.result.done.reverted.text")
                       }
                       else {
                         AIAAgentsFrontendBundle.message("aia.agents.result.done.text")
                       }
                       HeaderTitleText(title)
                     },
                     // The rollback link is offered only while the changes are not reverted
                     actionPanel = rollbackAction?.takeUnless { isReverted }?.let { rollbackAction ->
                       {
                         Box(contentAlignment = Alignment.CenterEnd) {
                           // The popup builder is remembered per rollbackAction. It hands that
                           // action, together with the confirmation title and subtitle strings, to
                           // rollbackConfirmationPopup in the given MenuScope.
                           val rollbackPopup = remember(rollbackAction) {
                             {
                               it: MenuScope -> it.rollbackConfirmationPopup(rollbackAction,
                                                                                    AIAAgentsFrontendBundle.message(
                                                                                      "aia.agents.rollback.confirmation.done.block.title.text"),
                                                                                    AIAAgentsFrontendBundle.message(
                                                                                      "aia.agents.rollback.confirmation.done.block.subtitle.text")
               ) }
                           }
                           LinkActionWithPopup(AIAAgentsFrontendBundle.message("aia.agents.result.rollback.link.text"), 320.dp, popup = rollbackPopup)
                         }
                       }
                     },
    )
  }
}

@Composable
private fun ReportTitle(title: String, openInEditor: (() -> Unit)? = null) {
  StepHeaderLayout(icon = { doneIcon() },
                   titleContent = { HeaderTitleText(title) },
                   actionPanel = {
                     // Without an action there is no link to show
                     openInEditor?.let {
                       LinkAction(AIAAgentsFrontendBundle.message("aia.agents.result.open.link.text"),
                                  onClick = it,
                                  modifier = Modifier.testTag("OpenInEditorLink"))
                     }
                   })
}

@Composable
private fun doneIcon() {
  // A null content description marks the icon as decorative for accessibility, and it is fixed at
  // 16 dp.
  Icon(key = AIATheme.icons.doneState, contentDescription = null, modifier = Modifier.size(16.dp))
}

/**
 * The close icon in the status colour, for a result the user cancelled.
 */
@Composable
private fun thinCircleIcon() {
  Icon(key = AIATheme.icons.closeIcon, contentDescription = null, tint = AIATheme.colors.steps.statusIndicatorColor)
}
