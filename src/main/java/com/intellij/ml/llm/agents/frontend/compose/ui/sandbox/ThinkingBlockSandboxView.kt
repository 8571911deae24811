/*
 * Builds a sandbox screen with editing controls in the left pane and a live ThinkingBlockView in
 * the right pane. Text, status, duration and the expand flag live in remembered Compose state that
 * the controls write to. A view model is created once from the starting text, and later text edits
 * reach it as thought-block update events. The force-expanded flag skips the view model and goes
 * straight to the view.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel
import com.intellij.ml.llm.agents.frontend.compose.ui.views.ThinkingBlockView
import com.intellij.ml.llm.aui.events.api.AgentThoughtBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.StepStatus
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionId
import org.jetbrains.jewel.ui.component.CheckboxRow
import org.jetbrains.jewel.ui.component.HorizontalSplitLayout
import org.jetbrains.jewel.ui.component.Text

/**
 * Each recomposition reads the remembered state below, so any control edit redraws both panes.
 */
@Composable
internal fun ThinkingBlockSandboxView() {
  val scope = rememberCoroutineScope()
  // Both ids are remembered so the view model's remember keys stay equal across recompositions.
  val sessionId = remember { ChatSessionId(-1) }
  val eventId = remember { ChatSessionEventId(-1) }

  var text by remember {
    mutableStateOf(
      """
      # Thinking Process
      First, I need to analyze the project structure and identify the core components.
      
      ## Analysis
      The current implementation uses a monolithic approach, which might be hard to scale.
      
      ### Proposed Changes
      1. Extract the logic into separate services.
      2. Implement a more robust error handling mechanism.
      
      #### Implementation Details
      Using Kotlin coroutines for asynchronous operations will improve responsiveness.
      """.trimIndent()
    )
  }
  // Status and duration are only read as LaunchedEffect keys, so a change to either restarts the
  // effect and resends the current text.
  var status by remember { mutableStateOf(StepStatus.IN_PROGRESS) }
  var durationSeconds by remember { mutableIntStateOf(5) }
  // Starts false, so the view first shows its own default expansion.
  var forceExpanded by remember { mutableStateOf(false) }

  // The keys never change here, so the view model is built once and its initial text is the first
  // value of text; later edits reach it only through update.
  val viewModel = remember(scope, sessionId, eventId) {
    AgentMessageBlockViewModel.ThinkingViewModel(
      coroutineScope = scope,
      chatSessionId = sessionId,
      eventId = eventId,
      initialText = text,
      menuItems = emptyList()
    )
  }

  // Push the edited text into the view model whenever a control changes
  LaunchedEffect(text, status, durationSeconds) {
    // The event carries only the text, so a status or duration change leaves the view model's text
    // as it already was.
    viewModel.update(AgentThoughtBlockUpdatedEvent(text = text))
  }

  HorizontalSplitLayout(
    first = {
      Box(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Column(
          modifier = Modifier.fillMaxWidth(),
          verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
          Text("ThinkingBlock Sandbox Controls")

          // The 200 dp height cap keeps long text from pushing the other controls out of the pane.
          SandboxLabeledTextArea(
            label = "Thinking Text",
            value = text,
            lineLimits = TextFieldLineLimits.MultiLine(minHeightInLines = 3),
            onValueChange = { text = it },
            modifier = Modifier.fillMaxWidth().sizeIn(maxHeight = 200.dp)
          )

          // Offers every StepStatus entry in declaration order.
          LabeledSandboxDropdown(
            label = "Status",
            items = StepStatus.entries,
            selectedItem = status,
            onValueChange = { status = it },
            modifier = Modifier.fillMaxWidth()
          )

          // The trailing lambda stores each new count in durationSeconds.
          SandboxSmallCountField("Duration (seconds)", durationSeconds) { durationSeconds = it }

          CheckboxRow("Force Expanded", forceExpanded, { forceExpanded = it })
        }
      }
    },
    second = {
      Column(modifier = Modifier.padding(10.dp)) {
        // The flag is passed on each recomposition, so toggling the checkbox redraws the view
        // without touching the view model.
        ThinkingBlockView(viewModel, forceExpanded)
      }
    },
    firstPaneMinWidth = 100.dp,
    secondPaneMinWidth = 100.dp
  )
}
