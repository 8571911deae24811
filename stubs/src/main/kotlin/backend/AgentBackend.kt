// Stand-in for the agent backend: plays chat sessions read from JSON files and prints what the frontend asks of it.
package backend

import com.intellij.ide.ui.icons.IconId
import com.intellij.ml.llm.aui.events.api.File
import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.aui.events.api.InputResponse
import com.intellij.ml.llm.chat.shared.ChatSessionAgent
import com.intellij.ml.llm.chat.shared.ChatSessionEvent
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.ml.llm.chat.shared.ChatSessionMessageEvent
import com.intellij.ml.llm.chat.shared.ChatSessionNotification
import com.intellij.ml.llm.chat.shared.ChatSessionResponseReceived
import com.intellij.ml.llm.chat.shared.ChatSessionRollbackEvents
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantAgentsApi
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantChatSessionApi
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantChatSettingsApi
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantFileApi
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantNavigationApi
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantVcsApi
import com.intellij.ml.llm.chat.shared.rpc.TaskLauncherApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.path.readText

/** The session file's content. */
@Serializable
private class SessionFile(
  val agents: List<ChatSessionAgent>,
  val events: List<ChatSessionEvent>,
  val notifications: List<ChatSessionNotification> = emptyList(),
  val fontScaling: Float = 1f,
  val pauseMillis: Long = 300,
)

private class Session(val file: SessionFile) {
  /** Events the backend sends after the file's, for every collector, past and future. */
  val live = MutableSharedFlow<ChatSessionEvent>(replay = Int.MAX_VALUE)
  val allSent = MutableStateFlow(false)
  @Volatile var lastMessageId: ChatSessionEventId? = null
  /** File path → true when committed, false when removed from VCS. */
  val vcs = ConcurrentHashMap<String, Boolean>()
}

class AgentBackend : TaskLauncherApi, AIAssistantAgentsApi, AIAssistantChatSessionApi, AIAssistantChatSettingsApi,
  AIAssistantFileApi, AIAssistantNavigationApi, AIAssistantVcsApi {

  companion object {
    private val sessions = ConcurrentHashMap<ChatSessionId, Session>()
    private val fontScaling = MutableStateFlow(1f)
    private val json = Json { ignoreUnknownKeys = true }
    private val textExtensions = setOf(
      "txt", "md", "kt", "kts", "java", "json", "xml", "yaml", "yml", "properties", "gradle", "html", "css", "js",
      "ts", "py", "sh", "sql", "toml", "csv", "c", "h", "cpp", "go", "rs", "svg",
    )

    /** Loads the session [sessionId] from a JSON [file] (see [SessionFile]), replacing any loaded before. */
    fun load(sessionId: ChatSessionId, file: Path) {
      val content = json.decodeFromString<SessionFile>(file.readText())
      sessions[sessionId] = Session(content)
      fontScaling.value = content.fontScaling
    }

    /** A session never loaded is an empty one. */
    private fun session(id: ChatSessionId) = sessions.getOrPut(id) { Session(SessionFile(emptyList(), emptyList())) }

    private fun log(line: String) = println("[backend] $line")

    private fun FileChange.path() = afterRelativePath ?: beforeRelativePath ?: ""
  }

  override suspend fun stepsFlow(sessionId: ChatSessionId): Flow<ChatSessionEvent> = session(sessionId).let { s ->
    flow {
      for (event in s.file.events) {
        delay(s.file.pauseMillis)
        if (event is ChatSessionMessageEvent) s.lastMessageId = event.id
        emit(event)
      }
      s.allSent.value = true
      s.live.collect { emit(it) }
    }
  }

  override suspend fun respond(sessionId: ChatSessionId, response: InputResponse) {
    log("respond ${sessionId.id}: $response")
    session(sessionId).live.emit(ChatSessionResponseReceived)
  }

  override suspend fun availableAgentsFlow(sessionId: ChatSessionId): Flow<List<ChatSessionAgent>> =
    flowOf(session(sessionId).file.agents)

  override suspend fun agentNotificationFlow(sessionId: ChatSessionId): Flow<ChatSessionNotification> =
    session(sessionId).let { s ->
      flow {
        s.allSent.first { it }
        for (notification in s.file.notifications) {
          delay(s.file.pauseMillis)
          emit(notification)
        }
      }
    }

  override suspend fun rollbackResult(sessionId: ChatSessionId, eventId: ChatSessionEventId) {
    log("rollback result ${sessionId.id} from event ${eventId.id}")
    val s = session(sessionId)
    s.live.emit(ChatSessionRollbackEvents(eventId, s.lastMessageId ?: eventId))
  }

  override suspend fun rollbackChange(sessionId: ChatSessionId, eventId: ChatSessionEventId, change: FileChange) =
    log("rollback change ${change.path()} of event ${eventId.id}")

  override suspend fun getFontScaling(): Flow<Float> = fontScaling

  override suspend fun getFileIcon(sessionId: ChatSessionId, beforeRelativePath: String?, afterRelativePath: String?): IconId {
    val extension = (afterRelativePath ?: beforeRelativePath ?: "").substringAfterLast('/').substringAfterLast('.', "")
    return IconId(if (extension.lowercase() in textExtensions) "/allIcons/FileTypes.Text.svg" else "/allIcons/FileTypes.Unknown.svg")
  }

  override suspend fun openFile(sessionId: ChatSessionId, file: File) = log("open file ${file.relativePath}")

  override suspend fun openInEditorMd(sessionId: ChatSessionId, title: String, content: String) =
    log("open in editor \"$title\" (${content.length} chars of markdown)")

  override suspend fun showDiff(sessionId: ChatSessionId, change: FileChange, editable: Boolean) =
    log("show diff ${change.path()} (editable=$editable)")

  override suspend fun commitFileToVcs(sessionId: ChatSessionId, change: FileChange) {
    log("commit ${change.path()} to VCS")
    session(sessionId).vcs[change.path()] = true
  }

  override suspend fun removeFileFromVcs(sessionId: ChatSessionId, change: FileChange) {
    log("remove ${change.path()} from VCS")
    session(sessionId).vcs[change.path()] = false
  }

  override suspend fun isFileCommittedToVcs(sessionId: ChatSessionId, change: FileChange) =
    session(sessionId).vcs[change.path()] == true

  override suspend fun isFileUnderVcs(sessionId: ChatSessionId, change: FileChange) =
    session(sessionId).vcs[change.path()] != false
}
