/*
 * A sandbox screen for trying out agent message blocks. The left pane lets the user pick a block
 * type and edit an event of that type. Each edit stores the event and passes it, with the shared
 * view model, to updateMessageBlockIfNotFailure. A change of type or failure text reruns
 * showFailureMessageIfFailure against the sandbox session context. The right pane renders whatever
 * message view model the helpers have placed in currentChatMessageViewModel.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.model.ChatSessionContext
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.events.SandboxFileChangedBlockConfiguration
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.events.SandboxMarkdownBlockConfiguration
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.events.SandboxMcpBlockConfiguration
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.events.SandboxQuestionView
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.events.SandboxResultBlockConfiguration
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.events.SandboxTerminalBlockConfiguration
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.events.SandboxTestRunBlockConfiguration
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.events.SandboxToolBlockConfiguration
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatMessageViewModel
import com.intellij.ml.llm.agents.frontend.compose.ui.views.ChatMessageView
import com.intellij.ml.llm.aui.events.api.MarkdownBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import com.intellij.ml.llm.chat.shared.ChatSessionId
import org.jetbrains.jewel.ui.component.HorizontalSplitLayout

/**
 * The left pane picks a block type and edits an event of it; the right pane shows that event as an
 * agent message, through the chat's own views.
 */
@Composable
fun A2ASandboxEventBlockViewWithPreview() {
  // This scope belongs to the composition and is cancelled when the screen leaves. The view model
  // and context below are built on it.
  val scope = rememberCoroutineScope()
  // The id is remembered so the view model and the session context share one id.
  val sessionId = remember { ChatSessionId(-1) }
  // The selected type is restored from and saved to the IDE properties, so it survives reopening
  // the sandbox.
  val selectedType = rememberSandboxEventType()
  // This holds the latest event from an editor and starts as an empty markdown event.
  val blockEvent = remember { mutableStateOf<MessageBlockUpdatedEvent>(MarkdownBlockUpdatedEvent("")) }
  val failureMessage = remember { mutableStateOf("Something went wrong") }
  // While this is null, the preview pane is empty.
  val currentChatMessageViewModel = remember { mutableStateOf<ChatMessageViewModel?>(null) }
  // It is remembered, so edits update one view model rather than creating a new one each
  // recomposition.
  val agentMessageViewModel = remember { ChatMessageViewModel.AgentMessageViewModel(scope, sessionId) }
  val sandboxChatSessionContext = remember { ChatSessionContext(scope, sessionId) }
  // The event is written before the helper runs, so the helper reads the new event rather than the
  // previous one.
  val onBlockEvent: (MessageBlockUpdatedEvent) -> Unit = {
    blockEvent.value = it
    updateMessageBlockIfNotFailure(selectedType, agentMessageViewModel, agentId, blockEvent, currentChatMessageViewModel)
  }
  // The effect restarts when the selected type or failure text changes, and the previous run is
  // cancelled.
  LaunchedEffect(selectedType.value, failureMessage.value) {
    showFailureMessageIfFailure(selectedType, sandboxChatSessionContext, failureMessage, currentChatMessageViewModel)
  }

  // Each pane keeps at least 200dp of width and scrolls on its own.
  HorizontalSplitLayout(
    first = {
      Column(
        Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
      ) {
        // The order of entries sets the dropdown order. A pick writes selectedType, which triggers
        // the effect above.
        LabeledSandboxDropdown("Block type: ", AgentMessageBlockType.entries, selectedType.value, { selectedType.value = it })
        when (selectedType.value) {
          AgentMessageBlockType.Markdown -> SandboxMarkdownBlockConfiguration(onBlockEvent)
          AgentMessageBlockType.FileChanged -> SandboxFileChangedBlockConfiguration(onBlockEvent)
          AgentMessageBlockType.Mcp -> SandboxMcpBlockConfiguration(onBlockEvent)
          AgentMessageBlockType.Result -> SandboxResultBlockConfiguration(onBlockEvent)
          AgentMessageBlockType.Terminal -> SandboxTerminalBlockConfiguration(onBlockEvent)
          AgentMessageBlockType.TestRun -> SandboxTestRunBlockConfiguration(onBlockEvent)
          AgentMessageBlockType.Tool -> SandboxToolBlockConfiguration(onBlockEvent)
          AgentMessageBlockType.Question -> SandboxQuestionView(onBlockEvent)
          // The failure text is not a block event. It reaches the preview only through the effect
          // keyed on failureMessage.
          AgentMessageBlockType.Failure ->
            SandboxLabeledTextArea("Failure message: ", failureMessage.value, onValueChange = { failureMessage.value = it })
          // These types have no editor, so the left pane shows just the dropdown and sends no
          // block event.
          AgentMessageBlockType.Form, AgentMessageBlockType.ViewFiles -> {}
        }
      }
    },
    second = {
      Column(Modifier.fillMaxSize().padding(10.dp).verticalScroll(rememberScrollState())) {
        currentChatMessageViewModel.value?.let { ChatMessageView(it) }
      }
    },
    firstPaneMinWidth = 200.dp,
    secondPaneMinWidth = 200.dp
  )
}
