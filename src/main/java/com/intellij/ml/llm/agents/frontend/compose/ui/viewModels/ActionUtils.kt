package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import androidx.compose.runtime.Composable
import com.intellij.ml.llm.agents.frontend.compose.model.ActionIconKey
import com.intellij.ml.llm.agents.frontend.compose.model.ActionWithIconData
import com.intellij.ml.llm.agents.frontend.compose.model.RequestId
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import com.intellij.ml.llm.aui.events.api.ActionInputRequest
import com.intellij.ml.llm.aui.events.api.ApproveInputRequest
import com.intellij.ml.llm.aui.events.api.ApproveInputResponse
import com.intellij.ml.llm.aui.events.api.AskInputRequest
import com.intellij.ml.llm.aui.events.api.ChoiceInputRequest
import com.intellij.ml.llm.aui.events.api.ChoiceInputResponse
import com.intellij.ml.llm.aui.events.api.ActionInputResponse
import com.intellij.ml.llm.aui.events.api.InputRequest
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.ml.llm.chat.shared.rpc.TaskLauncherApiResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.jetbrains.jewel.ui.icon.IconKey

/**
 * Creates action options for an acknowledgement or Yes/No choice request
 * @param requestId The ID of the request
 * @param coroutineScope The coroutine scope for async operations
 * @param sessionId The session that produced the request
 * @return An InputRequestOptions instance with approve and reject options
 */
public fun createApprovalActions(requestId: RequestId, coroutineScope: CoroutineScope, sessionId: ChatSessionId): InputRequestOptions =
  InputRequestOptions(
    listOf(
      InputRequestOption(
        AIAAgentsFrontendBundle.message("aia.agents.read.file.allow.button.text"),
        InputRequestOptionType.YES
      ) { sendApprovalResponse(coroutineScope, sessionId, requestId, true) },
      InputRequestOption(
        AIAAgentsFrontendBundle.message("aia.agents.read.file.reject.button.text"),
        InputRequestOptionType.NO
      ) { sendApprovalResponse(coroutineScope, sessionId, requestId, false) }
    )
  )

/**
 * Creates action options for a choice request
 * @param choiceRequest The choice request
 * @param coroutineScope The coroutine scope for async operations
 * @param sessionId The session that produced the request
 * @return An InputRequestOptions instance with options for each choice
 */
public fun createChoiceRequestOptions(choiceRequest: ChoiceInputRequest, coroutineScope: CoroutineScope, sessionId: ChatSessionId): InputRequestOptions {
  // One button per option, in the request's order, labelled by the option's description. The reply
  // carries option.id, not the label. An empty options list yields no buttons.
  return InputRequestOptions(
    choiceRequest.options.map { option ->
      InputRequestOption(
        option.description,
        InputRequestOptionType.OTHER
      ) { sendChoiceResponse(coroutineScope, sessionId, choiceRequest, option.id) }
    }
  )
}

/**
 * Creates options for an input request, dispatching to the appropriate creator based on request type
 * @param inputRequest The request
 * @param coroutineScope The coroutine scope for async operations
 * @param sessionId The session that produced the request
 * @return An InputRequestOptions instance with appropriate options
 */
public fun createInputRequestOptions(inputRequest: InputRequest, coroutineScope: CoroutineScope, sessionId: ChatSessionId): InputRequestOptions {
  // Only choice requests get their own per-option buttons. Approve, ask, action and any other
  // request type all get the same two buttons, which answer with an approve/reject response.
  return when (inputRequest) {
    is ApproveInputRequest -> createApprovalActions(RequestId(inputRequest.id), coroutineScope, sessionId)
    is ChoiceInputRequest -> createChoiceRequestOptions(inputRequest, coroutineScope, sessionId)
    is AskInputRequest -> createApprovalActions(RequestId(inputRequest.id), coroutineScope, sessionId)
    is ActionInputRequest -> createApprovalActions(RequestId(inputRequest.id), coroutineScope, sessionId)
    else -> createApprovalActions(RequestId(inputRequest.id), coroutineScope, sessionId)
  }
}

/**
 * Creates a cancellation action
 * @param requestId The ID of the request
 * @param coroutineScope The coroutine scope for async operations
 * @param sessionId The session that produced the request
 * @return An ActionWithIcon instance with a cancellation action
 */
public fun createCancelAction(requestId: RequestId, coroutineScope: CoroutineScope, sessionId: ChatSessionId): ActionWithIcon =
  ActionWithIcon(
    title = AIAAgentsFrontendBundle.message("aia.agents.cancel.button.text"),
    getIcon = { ActionIconKey.STOP.getIcon() },
    execute = {
      coroutineScope.launch {
        // The API is resolved inside the coroutine on each click, not when the action is built.
        val api = TaskLauncherApiResolver.resolveTaskLauncherApi()
        // Cancelling is sent as a plain action response for this request id; there is no separate
        // cancel response type.
        api.respond(sessionId, ActionInputResponse(requestId.value))
      }
    }
  )

/**
 * Creates an action from ActionWithIconData
 * @param actionData The action data
 * @param coroutineScope The coroutine scope for async operations
 * @param sessionId The session that produced the request
 * @return An ActionWithIcon instance
 */
public fun createAction(actionData: ActionWithIconData, coroutineScope: CoroutineScope, sessionId: ChatSessionId): ActionWithIcon =
  ActionWithIcon(
    title = actionData.title,
    getIcon = { actionData.iconKey.getIcon() },
    execute = {
      coroutineScope.launch {
        val api = TaskLauncherApiResolver.resolveTaskLauncherApi()
        // The response uses the request id carried in actionData, so the action answers the
        // request it was created for.
        api.respond(sessionId, ActionInputResponse(actionData.requestId.value))
      }
    }
  )

/**
 * Creates a menu action
 * @param requestId The ID of the associated request
 * @param title The title of the action
 * @param coroutineScope The coroutine scope for async operations
 * @param sessionId The session that produced the request
 * @return A MenuAction instance
 */
public fun createMenuAction(requestId: RequestId, title: String, coroutineScope: CoroutineScope, sessionId: ChatSessionId): MenuAction =
  MenuAction(
    title = title,
    execute = {
      coroutineScope.launch {
        // Resolved per click, as in the other actions.
        val api = TaskLauncherApiResolver.resolveTaskLauncherApi()
        api.respond(sessionId, ActionInputResponse(requestId.value))
      }
    }
  )

/**
 * Composable because the icons come from AIATheme, so getIcon lambdas must be invoked during
 * composition.
 */
@Composable
public fun ActionIconKey.getIcon(): IconKey {
  // Exhaustive when with no else, so adding an ActionIconKey constant fails compilation until it
  // is mapped here.
  return when (this) {
    ActionIconKey.STOP -> AIATheme.icons.stopIcon
    ActionIconKey.COPY -> AIATheme.icons.copyIcon
    ActionIconKey.OPEN_IN_TOOL_WINDOW -> AIATheme.icons.openInToolWindowIcon
    ActionIconKey.TERMINAL -> AIATheme.icons.terminal
  }
}

/**
 * Fire-and-forget: the click handler returns at once. Errors surface through coroutineScope's own
 * handling.
 */
private fun sendApprovalResponse(coroutineScope: CoroutineScope, sessionId: ChatSessionId, requestId: RequestId, approve: Boolean) {
  coroutineScope.launch {
    val api = TaskLauncherApiResolver.resolveTaskLauncherApi()
    // true for the YES button, false for NO.
    api.respond(sessionId, ApproveInputResponse(requestId.value, approve))
  }
}

/**
 * Sends choiceRequest.id directly rather than wrapping it in RequestId as the other senders do.
 */
private fun sendChoiceResponse(coroutineScope: CoroutineScope, sessionId: ChatSessionId, choiceRequest: ChoiceInputRequest, selectedOptionId: String) {
  coroutineScope.launch {
    val api = TaskLauncherApiResolver.resolveTaskLauncherApi()
    api.respond(sessionId, ChoiceInputResponse(choiceRequest.id, selectedOptionId))
  }
}
