/*
 * Turns a stream of chat session events into the status shown for the agent. One coroutine
 * collects the events and keeps three pieces of local state: the session state, an optional custom
 * status text, and the set of steps whose blocks are in progress. After every event it recomputes
 * one status from all three and publishes it through a StateFlow that the caller gets back at
 * once. Running steps take priority over the custom text, and the custom text takes priority over
 * the session state.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

import com.intellij.ml.llm.aui.events.api.AgentThoughtBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.AskRequestUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ChoiceRequestUpdatedEvent
import com.intellij.ml.llm.aui.events.api.FileChangesBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.MarkdownBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.McpBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ResultBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.StepStatus
import com.intellij.ml.llm.aui.events.api.TerminalBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.TestRunBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ToolBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ViewFilesBlockUpdatedEvent
import com.intellij.ml.llm.chat.shared.AgentState
import com.intellij.ml.llm.chat.shared.ChatSessionAgentStateChanged
import com.intellij.ml.llm.chat.shared.ChatSessionAgentStatusChanged
import com.intellij.ml.llm.chat.shared.ChatSessionEvent
import com.intellij.ml.llm.chat.shared.ChatSessionFailureEvent
import com.intellij.ml.llm.chat.shared.ChatSessionMessageBlockEvent
import com.intellij.ml.llm.chat.shared.ChatSessionPlanUpdatedEvent
import com.intellij.ml.llm.chat.shared.ChatSessionResponseReceived
import com.intellij.ml.llm.chat.shared.ChatSessionRollbackEvents
import com.intellij.ml.llm.chat.shared.ChatSessionUserPromptEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Collects in scope and recomputes the status after every event, including ignored ones.
 */
internal fun Flow<ChatSessionEvent>.extractAgentStatusState(scope: CoroutineScope): StateFlow<VisibleAgentStatus> {
  // Inside scope.launch, `this` is the CoroutineScope, so the receiver flow is captured under its
  // own name first.
  val events = this

  // Only the collector writes these locals, and it writes them one event at a time, so they need
  // no locking.
  var currentSessionState: AgentState = AgentState.Initializing
  var currentCustomStatus: String? = null
  // Starts as Thinking even though the session state starts as Initializing; the first event
  // recomputes it.
  val currentAgentStatus: MutableStateFlow<VisibleAgentStatus> = MutableStateFlow(VisibleAgentStatus.Thinking)
  // Holds stepIds whose latest block update reported IN_PROGRESS; it is touched only by the single
  // collector.
  val stepsInProgress: MutableSet<String> = mutableSetOf()

  // The flow is collected in the caller's scope. When that scope is cancelled, collection stops
  // and the StateFlow keeps its last status.
  scope.launch {
    events.collect { event ->
      when (event) {
        is ChatSessionMessageBlockEvent -> {
          // This shadows the outer event with the inner block update. For example, a
          // ToolBlockUpdatedEvent for step "s1" with IN_PROGRESS adds "s1", and the status becomes
          // NoStatus. A later update for "s1" with any other status removes it, and the custom
          // text or session state shows again.
          val event = event.event
          // A null stepId is never tracked. Any other update, including markdown, result or
          // thought, removes the step.
          if (event.isInProgress() && event.stepId != null) {
            // The set ignores duplicates, so repeated IN_PROGRESS updates for one step count once,
            // and one later update clears it.
            stepsInProgress.add(event.stepId!!)
          }
          else {
            // Removing a null or unknown stepId changes nothing.
            stepsInProgress.remove(event.stepId)
          }
        }
        is ChatSessionAgentStatusChanged -> {
          // A null status clears the custom text, so the session state shows again.
          currentCustomStatus = event.status
        }
        is ChatSessionAgentStateChanged -> {
          currentSessionState = event.state
        }
        is ChatSessionUserPromptEvent,
        is ChatSessionPlanUpdatedEvent,
          is ChatSessionFailureEvent,
          is ChatSessionRollbackEvents,
          is ChatSessionResponseReceived ->{
            // on those events we don't do anything
        }
      }
      // StateFlow skips values equal to the current one, so repeated identical statuses do not
      // re-emit.
      currentAgentStatus.value = getCurrentAgentStatus(stepsInProgress, currentCustomStatus, currentSessionState)
    }
  }

  // This is returned before any event arrives, so readers see Thinking until the first event is
  // handled.
  return currentAgentStatus
}

/**
 * The when below has no else branch and is used as a value, so it must cover every
 * MessageBlockUpdatedEvent subtype. A new subtype fails to compile here until it is mapped.
 */
private fun MessageBlockUpdatedEvent.isInProgress(): Boolean {
  val status = when (this) {
    is AskRequestUpdatedEvent -> status
    is ChoiceRequestUpdatedEvent -> status
    is FileChangesBlockUpdatedEvent -> status
    is MarkdownBlockUpdatedEvent -> null // markdown updates shouldn't be treated as a sign of progress of block
    is McpBlockUpdatedEvent -> status
    is ResultBlockUpdatedEvent -> null // result blocks shouldn't be treated as a sign of progress of block
    is TerminalBlockUpdatedEvent -> status
    is TestRunBlockUpdatedEvent -> status
    is ToolBlockUpdatedEvent -> status
    is ViewFilesBlockUpdatedEvent -> status
    is AgentThoughtBlockUpdatedEvent -> null// agent thought blocks shouldn't be treated as a sign of progress of block
  }

  // Blocks mapped to null never count as in progress.
  return status == StepStatus.IN_PROGRESS
}

/**
 * Running steps win over a custom status, and a custom status wins over the session state.
 */
private fun getCurrentAgentStatus(stepsInProgress: Set<String>, customStatus: String?, sessionState: AgentState): VisibleAgentStatus {
  // Example: with steps {"s1"}, custom "Indexing" and Thinking, the result is NoStatus. With no
  // steps, custom "Indexing" and Idle, it is CustomStatus("Indexing"). With no steps, no custom
  // text and Idle, it is NoStatus.
  return if (stepsInProgress.isNotEmpty()) VisibleAgentStatus.NoStatus
         else if (customStatus != null) VisibleAgentStatus.CustomStatus(customStatus)
         else {
           // This is exhaustive over AgentState, so adding a state forces a choice here.
           when (sessionState) {
             AgentState.Initializing -> VisibleAgentStatus.Initializing
             AgentState.Thinking -> VisibleAgentStatus.Thinking
             AgentState.Idle -> VisibleAgentStatus.NoStatus
           }
         }
}
