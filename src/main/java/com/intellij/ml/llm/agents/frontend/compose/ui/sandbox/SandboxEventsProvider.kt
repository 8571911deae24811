/*
 * Supplies a fixed, scripted chat session for a sandbox UI. It sends a user prompt with three
 * attachments, then a plan update, then a list of agent events built with the taskProgress
 * builder, turning each into a chat session event with a sequential id. The available-agents flow
 * offers a single sandbox entry. Notifications are forwarded from a channel the caller owns, each
 * tagged with the sandbox agent id. Because sandboxEvents is a getter, each call to
 * subscribeToEvents builds the event list again.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import com.intellij.icons.AllIcons
import com.intellij.ide.ui.icons.rpcId
import com.intellij.ml.llm.agents.frontend.compose.model.AgentEventsProvider
import com.intellij.ml.llm.aui.events.api.AgentEvent
import com.intellij.ml.llm.aui.events.api.AgentFailureEvent
import com.intellij.ml.llm.aui.events.api.AgentPlanUpdatedEvent
import com.intellij.ml.llm.aui.events.api.BinaryFileContent
import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.aui.events.api.ItemStatus
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.PlanItem
import com.intellij.ml.llm.aui.events.api.TextFileContent
import com.intellij.ml.llm.chat.shared.ChatSessionAgent
import com.intellij.ml.llm.chat.shared.ChatSessionAgentId
import com.intellij.ml.llm.chat.shared.ChatSessionEvent
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionFailureEvent
import com.intellij.ml.llm.chat.shared.ChatSessionMessageBlockEvent
import com.intellij.ml.llm.chat.shared.ChatSessionNotification
import com.intellij.ml.llm.chat.shared.ChatSessionNotificationType
import com.intellij.ml.llm.chat.shared.ChatSessionPlanUpdatedEvent
import com.intellij.ml.llm.chat.shared.ChatSessionUserPromptAttachment
import com.intellij.ml.llm.chat.shared.ChatSessionUserPromptEvent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Shared id stamped on the prompt, message block, agent list and notification events; the plan
 * update uses a separate agent id.
 */
internal val agentId = ChatSessionAgentId("sandbox")

/**
 * Computed on every access rather than stored, so each read runs the taskProgress builder again.
 * The order of blocks here becomes the order of event ids in subscribeToEvents.
 */
internal val sandboxEvents: List<AgentEvent>
  get() = taskProgress {
    markdownBlock("Scanning source files and dependencies to understand the codebase architecture")
    failureBlock("Could not connect to AI Assistant. Check your connection and proxy settings and try again.")
    fileChangesBlock {
      // Both sides are present, and the before path starts with a slash while the after path is
      // relative, so the two paths differ.
      changes = listOf(
        FileChange(
          beforeContent = TextFileContent("class UserService { /* old code */ }"),
          afterContent = TextFileContent("class UserService { /* refactored code */ }"),
          beforeRelativePath = "/project/src/UserService.kt",
          afterRelativePath = "src/UserService.kt"
        )
      )
    }
    // Null beforeContent and beforeRelativePath give a change with nothing to compare against and
    // only an after path.
    fileChangesBlock {
      changes = listOf(
        FileChange(
          beforeContent = null,
          afterContent = TextFileContent("database.url=jdbc:mysql://localhost:3306/testdb\ndatabase.username=user"),
          beforeRelativePath = null,
          afterRelativePath = "src/main/resources/application.properties"
        )
      )
    }
    // Same null before shape as above, but with binary content.
    fileChangesBlock {
      changes = listOf(
        FileChange(
          beforeContent = null,
          afterContent = BinaryFileContent("Some png content"),
          beforeRelativePath = null,
          afterRelativePath = "someBinaryFile.png"
        )
      )
    }
    markdownBlock("This file need approval!!!")
    // Same shape as the change before it, but passes true to fileChangesBlock, the only call here
    // that does.
    fileChangesBlock(true) {
      changes = listOf(
        FileChange(
          beforeContent = null,
          afterContent = BinaryFileContent("Some png content"),
          beforeRelativePath = null,
          afterRelativePath = "outSideOfRepoFile.png"
        )
      )
    }
    markdownBlock("Updated application icon. Replaced default icon with new company branding logo")
    markdownBlock("Added new library dependency. Included Apache Commons IO JAR file for enhanced file operations")
    markdownBlock("Refactoring authentication module. Splitting large AuthService into multiple focused classes")
  }

/**
 * The notifications channel is supplied and owned by the caller; this provider only reads from it.
 */
internal class SandboxEventsProvider(val notifications: Channel<ChatSessionNotificationType>) : AgentEventsProvider {
  /**
   * Sends every event as soon as it is collected and then completes; each new collection produces
   * the whole sequence again.
   */
  override fun subscribeToEvents(): Flow<ChatSessionEvent> = channelFlow {
    val attachments = listOf(
      ChatSessionUserPromptAttachment(
        "SandboxEvents",
        AllIcons.FileTypes.Text.rpcId(),
        "Current File",
        null,
      ),
      ChatSessionUserPromptAttachment(
        "Selection",
        AllIcons.FileTypes.Unknown.rpcId(),
        "SandboxEventsCode",
        null,
      ),
      ChatSessionUserPromptAttachment(
        "File.kt",
        AllIcons.FileTypes.Text.rpcId(),
        null,
        null,
      )
    )
    // Sent first with id 1; sandbox events start at id 2 so their ids never collide with this one.
    send(ChatSessionUserPromptEvent(ChatSessionEventId(1), "Initial prompt", attachments, agentId))
    val items = listOf(
      PlanItem(ItemStatus.DONE, "Analyze existing codebase structure and dependencies"),
      PlanItem(ItemStatus.DONE, "Review current authentication implementation"),
      PlanItem(ItemStatus.IN_PROGRESS, "Refactor AuthService into smaller components"),
      PlanItem(ItemStatus.IN_PROGRESS, "Extract user management logic to UserService"),
      PlanItem(ItemStatus.IN_PROGRESS, "Create TokenService for JWT handling"),
      PlanItem(ItemStatus.PENDING, "Implement role-based access control"),
      PlanItem(ItemStatus.PENDING, "Add unit tests for new service classes"),
      PlanItem(ItemStatus.PENDING, "Update API documentation"),
      PlanItem(ItemStatus.IN_PROGRESS, "Perform integration testing"),
      PlanItem(ItemStatus.PENDING, "Review and optimize database queries"),
      PlanItem(ItemStatus.DONE, "Update configuration files"),
    )
    // Carries no event id and names a different agent from the one used by the other events.
    send(ChatSessionPlanUpdatedEvent(AgentPlanUpdatedEvent(items), ChatSessionAgentId("Junie")))
    for ((index, event) in sandboxEvents.withIndex()) {
      // Ids follow list position: the first sandbox event gets 2, the fifth gets 6. Events
      // matching neither branch below are dropped but still use up an index, which leaves a gap in
      // the ids.
      val id = ChatSessionEventId(2 + index)
      when (event) {
        is MessageBlockUpdatedEvent -> send(ChatSessionMessageBlockEvent(id, agentId, event))
        is AgentFailureEvent -> send(ChatSessionFailureEvent(id, event.message))
      }
    }
  }

  /**
   * Emits one list containing only the sandbox agent, and then the flow completes.
   */
  override fun subscribeToAvailableAgents(): Flow<List<ChatSessionAgent>> = channelFlow {
    send(listOf(
      ChatSessionAgent(agentId, "Sandbox Agent", AllIcons.General.Balloon.rpcId()),
    ))
  }

  /**
   * With receiveAsFlow, each notification reaches only one collector, so several subscribers split
   * the notifications between them rather than each seeing all. Each type is wrapped with the
   * sandbox agent id.
   */
  override fun subscribeToNotifications(): Flow<ChatSessionNotification> =
    notifications.receiveAsFlow().map { ChatSessionNotification(agentId, it) }
}
