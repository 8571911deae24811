/*
 * Turns agent events about file changes and choice requests into UI view-model objects for a chat
 * session. Each file change becomes a FileChangeState that carries the session id, the change
 * itself, a diff callback and a set of action handlers. Every handler launches its work in the
 * session's coroutine scope and calls the session, navigation or VCS APIs for that session. Choice
 * options become elements whose click sends the chosen option id back through the task launcher
 * API.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ml.llm.agents.frontend.compose.model.ChatSessionContext
import com.intellij.ml.llm.agents.frontend.compose.model.ChoiceRequestElement
import com.intellij.ml.llm.agents.frontend.compose.model.FileChangeState
import com.intellij.ml.llm.agents.frontend.compose.model.FileManipulationActions
import com.intellij.ml.llm.agents.frontend.compose.model.ShowDiffCallback
import com.intellij.ml.llm.aui.events.api.ChoiceInputRequest
import com.intellij.ml.llm.aui.events.api.ChoiceInputResponse
import com.intellij.ml.llm.aui.events.api.File
import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantChatSessionApi
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantNavigationApi
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantVcsApi
import com.intellij.ml.llm.chat.shared.rpc.TaskLauncherApiResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object EventViewModelUpdaterUtils {
  /**
   * Public entry point that wraps the scope and session id in a ChatSessionContext and passes the
   * work to createFileChangeViews. The result keeps the order and size of the input list.
   */
  fun createFileChanges(sessionScope: CoroutineScope,
                        sessionId: ChatSessionId,
                        eventId: ChatSessionEventId,
                        fileChanges: List<FileChange>): List<FileChangeState> {
    return createFileChangeViews(
      ChatSessionContext(
        sessionScope,
        sessionId
      ),
      eventId,
      fileChanges
    )
  }
}

/**
 * The request id is copied out first so that every option's click lambda captures the same request
 * id.
 */
internal fun ChoiceInputRequest.createChoiceRequestElements(chatSessionContext: ChatSessionContext): List<ChoiceRequestElement> {
  val requestId = id
  val sessionScope = chatSessionContext.sessionScope
  val sessionId = chatSessionContext.sessionId

  // Each option gives one element whose label is its description. A click does not wait for the
  // reply; it starts a coroutine that answers with that option's id. An empty options list gives
  // an empty list of elements.
  return options.map { option -> ChoiceRequestElement(option.description) { sendResponse(sessionScope, sessionId, requestId, option.id) } }
}

/**
 * Builds one FileChangeState per change, in input order. The changes share the session context,
 * but each gets its own ShowDiffCallback and action bundle.
 */
internal fun createFileChangeViews(
  chatSessionContext: ChatSessionContext,
  eventId: ChatSessionEventId,
  changes: List<FileChange>,
): List<FileChangeState> {
  return changes.map { change ->
    FileChangeState(
      chatSessionId = chatSessionContext.sessionId,
      change = change,
      showDiffCallback = ShowDiffCallback(chatSessionContext),
      fileManipulationActions = FileManipulationActions(
        chatSessionContext,
        eventId,
        change
      )
    )
  }
}

/**
 * Has the same name as the FileManipulationActions constructor it calls with named arguments, so
 * callers can pass a context, event id and change instead of the handlers. The handlers act on the
 * fileChange argument they are given, not on the captured change. The two VCS queries run in the
 * caller's context rather than in a launched coroutine.
 */
internal fun FileManipulationActions(
  chatSessionContext: ChatSessionContext,
  eventId: ChatSessionEventId,
  change: FileChange
) = FileManipulationActions(
  fileChange = change,
  undoHandler = { },
  navigateHandler = { fileChange ->
    chatSessionContext.sessionScope.launch {
      // Opens the file's path after the change, or before it if the file was deleted. If both
      // paths are null, the coroutine ends without opening anything.
      val path = fileChange.afterRelativePath ?: fileChange.beforeRelativePath ?: return@launch
      val file = File(path)
      AIAssistantNavigationApi.getInstance().openFile(chatSessionContext.sessionId, file)
    }
  },
  rollbackHandler = { fileChange, onComplete ->
    chatSessionContext.sessionScope.launch {
      // The rollback is keyed by both session and event id, so the server can find the event that
      // produced this change.
      AIAssistantChatSessionApi.getInstance().rollbackChange(chatSessionContext.sessionId, eventId, fileChange)
      // onComplete runs only after rollbackChange returns. If that call throws, onComplete is
      // never called.
      onComplete()
    }
  },
  commitHandler = { fileChange, onComplete ->
    chatSessionContext.sessionScope.launch {
      AIAssistantVcsApi.getInstance().commitFileToVcs(chatSessionContext.sessionId, fileChange)
      // The completion callback follows the commit call in the same coroutine, so the UI is told
      // only after the commit request finishes.
      onComplete()
    }
  },
  uncommitHandler = { fileChange, onComplete ->
    chatSessionContext.sessionScope.launch {
      AIAssistantVcsApi.getInstance().removeFileFromVcs(chatSessionContext.sessionId, fileChange)
      onComplete()
    }
  },
  isFileCommittedToVcs = { fileChange -> AIAssistantVcsApi.getInstance().isFileCommittedToVcs(chatSessionContext.sessionId, fileChange) },
  isFileUnderVcs = { fileChange -> AIAssistantVcsApi.getInstance().isFileUnderVcs(chatSessionContext.sessionId, fileChange) }
)

/**
 * Sends the response without blocking the caller, because the API is resolved and called inside a
 * coroutine in the session scope.
 */
private fun sendResponse(sessionScope: CoroutineScope, sessionId: ChatSessionId, requestId: String, selectedOptionId: String) {
  sessionScope.launch {
    val taskLauncherApi = TaskLauncherApiResolver.resolveTaskLauncherApi()
    taskLauncherApi.respond(sessionId, ChoiceInputResponse(requestId, selectedOptionId))
  }
}
