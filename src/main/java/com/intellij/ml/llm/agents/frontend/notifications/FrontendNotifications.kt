/*
 * Raises an OS-level notification when an agent finishes a task or needs the user, but only while
 * the IDE is not focused. ActivationListener writes each focus change into a state flow held by
 * this application service. showNotification reads the latest value, picks a localized message,
 * and schedules the attention request and system notification on the UI thread. Until the first
 * activation event, the state counts as unfocused with no frame, so nothing is shown.
 */
package com.intellij.ml.llm.agents.frontend.notifications

import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import com.intellij.ml.llm.chat.shared.ChatSessionAgent
import com.intellij.ml.llm.chat.shared.ChatSessionAgentId
import com.intellij.ml.llm.chat.shared.ChatSessionNotificationType
import com.intellij.openapi.application.ApplicationActivationListener
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.wm.IdeFrame
import com.intellij.openapi.wm.ex.WindowManagerEx
import com.intellij.ui.SystemNotifications
import com.intellij.util.system.OS
import kotlinx.coroutines.flow.MutableStateFlow

@Service
internal class FrontendNotifications {

  private val ideFocusState = MutableStateFlow(FocusState.Default)

  companion object {
    fun getInstance(): FrontendNotifications = service<FrontendNotifications>()
  }

  fun showNotification(agent: ChatSessionAgent, notificationType: ChatSessionNotificationType) {
    val focusState = ideFocusState.value
    if (focusState.isIdeFocused) return
    val message = when (notificationType) {
      ChatSessionNotificationType.TaskFinished -> AIAAgentsFrontendBundle.message("aia.agents.notification.completed", agent.name)
      ChatSessionNotificationType.RequireHumanAttention -> AIAAgentsFrontendBundle.message("aia.agents.notification.user.requested", agent.name)
    }
    notifyWhenIdeInBackground(agent.id, message, focusState.ideFrame)
  }

  private fun notifyWhenIdeInBackground(agentId: ChatSessionAgentId, message: String, ideFrame: IdeFrame?) {
    runCatching {
      // With no known frame the block returns early and schedules nothing, and this path still
      // reaches onSuccess below.
      ideFrame ?: return@runCatching
      ApplicationManager.getApplication().invokeLater {
        // The frame is asked to request user attention only on macOS, and the agent id is passed
        // to notify as the notification name.
        if (OS.CURRENT == OS.macOS) WindowManagerEx.getInstanceEx().requestUserAttention(ideFrame, true)
        SystemNotifications.getInstance()?.notify(agentId.id, "", message)
      }
    }.onFailure { error -> logger<FrontendNotifications>().warn(error) }
      .onSuccess { logger<FrontendNotifications>().info("Notification sent successfully: $message") }
  }

  class ActivationListener : ApplicationActivationListener {
    override fun applicationActivated(ideFrame: IdeFrame) {
      // tryEmit on a MutableStateFlow always succeeds and replaces the value, so showNotification
      // sees only the most recent focus change.
      getInstance().ideFocusState.tryEmit(FocusState(true, ideFrame))
    }

    override fun applicationDeactivated(ideFrame: IdeFrame) {
      getInstance().ideFocusState.tryEmit(FocusState(false, ideFrame))
    }
  }

  private class FocusState(val isIdeFocused: Boolean, val ideFrame: IdeFrame? = null) {
    companion object {
      val Default = FocusState(false)
    }
  }
}
