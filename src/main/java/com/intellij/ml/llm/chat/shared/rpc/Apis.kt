/*
 * Declares the suspend RPC interfaces the chat frontend calls for event streams, agent lists,
 * rollbacks, settings, file icons, navigation and version control. Every getInstance and the
 * resolver return the same lazily loaded backend object, cast to the requested interface, so that
 * one class must implement every interface it is asked for.
 */
package com.intellij.ml.llm.chat.shared.rpc

import com.intellij.ide.ui.icons.IconId
import com.intellij.ml.llm.aui.events.api.File
import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.aui.events.api.InputResponse
import com.intellij.ml.llm.chat.shared.ChatSessionAgent
import com.intellij.ml.llm.chat.shared.ChatSessionEvent
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.ml.llm.chat.shared.ChatSessionNotification
import kotlinx.coroutines.flow.Flow
import java.util.ServiceLoader

/**
 * The backend's side of the chat. One backend, found once on the class path (META-INF/services), answers every api.
 */
private val backend: Any by lazy { ServiceLoader.load(TaskLauncherApi::class.java).first() }

/**
 * T is reified, so the cast is checked and a backend lacking the interface throws
 * ClassCastException here. The first call also runs the lazy load, where first() throws
 * NoSuchElementException if no provider is registered.
 */
private inline fun <reified T> backendApi(): T = backend as T

interface TaskLauncherApi {
  /**
   * Streams the session's events in order; respond sends the user's answer to an input request
   * back for the same session.
   */
  suspend fun stepsFlow(sessionId: ChatSessionId): Flow<ChatSessionEvent>
  suspend fun respond(sessionId: ChatSessionId, response: InputResponse)
}

object TaskLauncherApiResolver {
  suspend fun resolveTaskLauncherApi(): TaskLauncherApi = backendApi()
}

interface AIAssistantAgentsApi {
  suspend fun availableAgentsFlow(sessionId: ChatSessionId): Flow<List<ChatSessionAgent>>
  suspend fun agentNotificationFlow(sessionId: ChatSessionId): Flow<ChatSessionNotification>

  companion object {
    suspend fun getInstance(): AIAssistantAgentsApi = backendApi()
  }
}

interface AIAssistantChatSessionApi {
  suspend fun rollbackResult(sessionId: ChatSessionId, eventId: ChatSessionEventId)
  suspend fun rollbackChange(sessionId: ChatSessionId, eventId: ChatSessionEventId, change: FileChange)

  companion object {
    suspend fun getInstance(): AIAssistantChatSessionApi = backendApi()
  }
}

interface AIAssistantChatSettingsApi {
  /**
   * Takes no session id, so one scale applies to every chat; the tests check that text grows when
   * it reports 2.
   */
  suspend fun getFontScaling(): Flow<Float>

  companion object {
    suspend fun getInstance(): AIAssistantChatSettingsApi = backendApi()
  }
}

interface AIAssistantFileApi {
  /**
   * Either path may be null, as for a new file that has only an after path.
   */
  suspend fun getFileIcon(sessionId: ChatSessionId, beforeRelativePath: String?, afterRelativePath: String?): IconId?

  companion object {
    suspend fun getInstance(): AIAssistantFileApi = backendApi()
  }
}

interface AIAssistantNavigationApi {
  suspend fun openFile(sessionId: ChatSessionId, file: File)
  suspend fun openInEditorMd(sessionId: ChatSessionId, title: String, content: String)

  companion object {
    suspend fun getInstance(): AIAssistantNavigationApi = backendApi()
  }
}

interface AIAssistantVcsApi {
  suspend fun showDiff(sessionId: ChatSessionId, change: FileChange, editable: Boolean)
  suspend fun commitFileToVcs(sessionId: ChatSessionId, change: FileChange)
  suspend fun removeFileFromVcs(sessionId: ChatSessionId, change: FileChange)
  suspend fun isFileCommittedToVcs(sessionId: ChatSessionId, change: FileChange): Boolean
  suspend fun isFileUnderVcs(sessionId: ChatSessionId, change: FileChange): Boolean

  companion object {
    suspend fun getInstance(): AIAssistantVcsApi = backendApi()
  }
}
