/*
 * Builds chat sessions for UI tests. load writes agents, events, notifications, font scale and
 * pause into a temporary JSON file and hands it to AgentBackend under a fresh id, and chat wraps a
 * loaded session in a view model. Standard output is replaced on first use, so every println also
 * lands in printed, which awaitPrinted polls; await polls state flows in the same way. Both waits
 * give up after ten seconds.
 */
package com.intellij.ml.llm.agents.frontend

import backend.AgentBackend
import com.intellij.ml.llm.agents.frontend.compose.model.AgentEventsProvider
import com.intellij.ml.llm.agents.frontend.compose.model.RpcAgentEventsProvider
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatSessionViewModel
import com.intellij.ml.llm.chat.shared.ChatSessionAgent
import com.intellij.ml.llm.chat.shared.ChatSessionAgentId
import com.intellij.ml.llm.chat.shared.ChatSessionEvent
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.ml.llm.chat.shared.ChatSessionMessageBlockEvent
import com.intellij.ml.llm.chat.shared.ChatSessionNotification
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import com.intellij.openapi.project.Project
import java.io.PrintStream
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.io.path.createTempFile
import kotlin.io.path.writeText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put

/**
 * Chat sessions as the program plays them: a session file the test writes, loaded into the backend stand-in
 * (no pauses unless asked), and a [ChatSessionViewModel] fed by [RpcAgentEventsProvider]. [printed] keeps what
 * the backend and the IDE stand-ins print.
 */
object TestSessions {
  val agentId = ChatSessionAgentId("agent")
  val project = Project("test")
  val printed = CopyOnWriteArrayList<String>()
  /**
   * Session ids start at 101 and rise by one per load, so every session in a run gets its own id.
   */
  private var lastId = 100

  init {
    // This runs on first access of the object, so lines printed before then are not kept. Only the
    // two println overloads below are recorded, and the Any? overload goes through the String one,
    // so objects are recorded by their toString().
    System.setOut(object : PrintStream(System.out, true) {
      override fun println(x: Any?) = println(x.toString())
      override fun println(x: String?) {
        // A null line is kept as an empty string.
        printed += x.orEmpty()
        super.println(x)
      }
    })
  }

  fun block(id: Int, event: MessageBlockUpdatedEvent) = ChatSessionMessageBlockEvent(ChatSessionEventId(id), agentId, event)

  fun load(
    vararg events: ChatSessionEvent,
    notifications: List<ChatSessionNotification> = emptyList(),
    fontScaling: Float = 1f,
    pauseMillis: Long = 0,
    agentName: String = "Test Agent",
  ): ChatSessionId {
    val id = ChatSessionId(++lastId)
    val file = createTempFile(suffix = ".json")
    file.writeText(buildJsonObject {
      put("agents", Json.encodeToJsonElement(listOf(ChatSessionAgent(agentId, agentName))))
      // Encodes through the sealed interface's serializer, so each event carries its class
      // discriminator and can be decoded back polymorphically.
      put("events", Json.encodeToJsonElement(ListSerializer(ChatSessionEvent.serializer()), events.toList()))
      put("notifications", Json.encodeToJsonElement(notifications))
      put("fontScaling", fontScaling)
      put("pauseMillis", pauseMillis)
    }.toString())
    AgentBackend.load(id, file)
    return id
  }

  fun chat(vararg events: ChatSessionEvent) = chat(load(*events))

  /** A view model of the loaded session [id]. */
  fun chat(id: ChatSessionId, provider: AgentEventsProvider = RpcAgentEventsProvider(id)) =
    ChatSessionViewModel(project, CoroutineScope(SupervisorJob()), id, provider)

  /** Waits until [predicate] holds for the flow's value, and returns that value. */
  fun <T> StateFlow<T>.await(predicate: (T) -> Boolean): T = runBlocking { withTimeout(10_000) { first(predicate) } }

  /** Waits until the stand-ins have printed a line containing [text], at or after the [from]th line. */
  fun awaitPrinted(text: String, from: Int = 0) = runBlocking {
    // Takes a fresh snapshot of the list on each 10 ms poll and ignores matches before index from;
    // a timeout throws.
    withTimeout(10_000) { while (printed.drop(from).none { text in it }) kotlinx.coroutines.delay(10) }
  }
}
