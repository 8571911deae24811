package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ml.llm.agents.frontend.TestSessions
import com.intellij.ml.llm.agents.frontend.TestSessions.agentId
import com.intellij.ml.llm.agents.frontend.TestSessions.await
import com.intellij.ml.llm.agents.frontend.TestSessions.awaitPrinted
import com.intellij.ml.llm.agents.frontend.TestSessions.block
import com.intellij.ml.llm.agents.frontend.TestSessions.chat
import com.intellij.ml.llm.agents.frontend.compose.model.RpcAgentEventsProvider
import com.intellij.ml.llm.agents.frontend.compose.model.VisibleAgentStatus
import com.intellij.ml.llm.agents.frontend.notifications.FrontendNotifications
import com.intellij.ml.llm.aui.events.api.ActionInputRequest
import com.intellij.ml.llm.aui.events.api.AgentPlanUpdatedEvent
import com.intellij.ml.llm.aui.events.api.AgentThoughtBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ApproveInputRequest
import com.intellij.ml.llm.aui.events.api.AskInputRequest
import com.intellij.ml.llm.aui.events.api.ChoiceInputRequest
import com.intellij.ml.llm.aui.events.api.ChoiceOption
import com.intellij.ml.llm.aui.events.api.ChoiceRequestUpdatedEvent
import com.intellij.ml.llm.aui.events.api.File
import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.aui.events.api.FileChangesBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ItemStatus
import com.intellij.ml.llm.aui.events.api.MarkdownBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.PlanItem
import com.intellij.ml.llm.aui.events.api.ResultBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.StepStatus
import com.intellij.ml.llm.aui.events.api.TerminalBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.TextFileContent
import com.intellij.ml.llm.aui.events.api.ToolBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ViewFilesBlockUpdatedEvent
import com.intellij.ml.llm.chat.shared.AgentState
import com.intellij.ml.llm.chat.shared.ChatSessionAgentId
import com.intellij.ml.llm.chat.shared.ChatSessionAgentStateChanged
import com.intellij.ml.llm.chat.shared.ChatSessionAgentStatusChanged
import com.intellij.ml.llm.chat.shared.ChatSessionEvent
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionFailureEvent
import com.intellij.ml.llm.chat.shared.ChatSessionMessageBlockEvent
import com.intellij.ml.llm.chat.shared.ChatSessionNotification
import com.intellij.ml.llm.chat.shared.ChatSessionNotificationType
import com.intellij.ml.llm.chat.shared.ChatSessionPlanUpdatedEvent
import com.intellij.ml.llm.chat.shared.ChatSessionRollbackEvents
import com.intellij.ml.llm.chat.shared.ChatSessionUserPromptEvent
import com.intellij.openapi.wm.IdeFrame
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.junit.jupiter.api.Test

class ChatSessionViewModelTest {
  private fun prompt(id: Int, text: String) = ChatSessionUserPromptEvent(ChatSessionEventId(id), text, emptyList(), agentId)

  private fun markdown(text: String) = MarkdownBlockUpdatedEvent(text)

  private fun ChatSessionViewModel.dump() = messageViewModels.value.joinToString("\n") { it.dump() }

  /** The messages once their dump reads [expected]; the blocks change inside the messages, so this polls. */
  private fun ChatSessionViewModel.awaitDump(expected: String) {
    val deadline = System.currentTimeMillis() + 10_000
    while (dump() != expected && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertEquals(expected, dump())
  }

  @Test
  fun `blocks are updated by event id, replaced when their kind changes, and a block event continues the last agent message`() {
    chat(
      prompt(1, "one"),
      block(2, markdown("draft")),
      block(2, markdown("final")),
      block(3, ToolBlockUpdatedEvent(text = "tool")),
      block(3, markdown("tool became text")),
      ChatSessionFailureEvent(ChatSessionEventId(4), "boom"),
      ChatSessionMessageBlockEvent(ChatSessionEventId(5), ChatSessionAgentId("unknown"), markdown("after the failure")),
    ).awaitDump(
      """
      User: 'one'
      Agent 'Test Agent':
        Markdown: 'final'
        Markdown: 'tool became text'
      Failure: boom
      Agent 'null':
        Markdown: 'after the failure'
      """.trimIndent()
    )
  }

  @Test
  fun `rollback events mark messages reverted and the next prompt drops them with the failures`() {
    chat(
      prompt(1, "one"),
      block(2, markdown("first answer")),
      ChatSessionFailureEvent(ChatSessionEventId(3), "boom"),
      ChatSessionRollbackEvents(ChatSessionEventId(2), ChatSessionEventId(2)),
      prompt(4, "two"),
      block(5, markdown("second answer")),
    ).awaitDump(
      """
      User: 'one'
      User: 'two'
      Agent 'Test Agent':
        Markdown: 'second answer'
      """.trimIndent()
    )

    val vm = chat(prompt(1, "one"), block(2, markdown("answer")))
    vm.awaitDump("User: 'one'\nAgent 'Test Agent':\n  Markdown: 'answer'")
    (vm.messageViewModels.value.first() as ChatMessageViewModel.PromptViewModel).rollbackAction()
    vm.awaitDump("User [reverted]: 'one'\nAgent 'Test Agent' [reverted]:\n  Markdown: 'answer'")
  }

  @Test
  fun `running steps hide the status, a custom status wins over the agent state`() {
    fun statusAfter(vararg events: ChatSessionEvent, expected: VisibleAgentStatus) =
      assertEquals(expected, chat(*events).agentStatus.await { it == expected })
    val thinking = ChatSessionAgentStateChanged(AgentState.Thinking)
    val custom = ChatSessionAgentStatusChanged("Compiling")
    statusAfter(thinking, expected = VisibleAgentStatus.Thinking)
    statusAfter(thinking, custom, expected = VisibleAgentStatus.CustomStatus("Compiling"))
    statusAfter(custom, block(2, ToolBlockUpdatedEvent(stepId = "s", text = "t", status = StepStatus.IN_PROGRESS)), expected = VisibleAgentStatus.NoStatus)
    statusAfter(
      thinking, custom, block(2, ToolBlockUpdatedEvent(stepId = "s", text = "t", status = StepStatus.IN_PROGRESS)),
      block(2, ToolBlockUpdatedEvent(stepId = "s", text = "t", status = StepStatus.COMPLETED)), ChatSessionAgentStatusChanged(null),
      expected = VisibleAgentStatus.Thinking,
    )
    statusAfter(custom, ChatSessionAgentStatusChanged(null), expected = VisibleAgentStatus.Initializing)
    statusAfter(thinking, ChatSessionAgentStateChanged(AgentState.Idle), expected = VisibleAgentStatus.NoStatus)
  }

  @Test
  fun `a result cancels the unfinished plan items and the plan keeps its agent`() {
    val plan = listOf(ItemStatus.DONE, ItemStatus.IN_PROGRESS, ItemStatus.PENDING, ItemStatus.ERROR).mapIndexed { i, s -> PlanItem(s, "step $i") }
    val state = chat(
      ChatSessionPlanUpdatedEvent(AgentPlanUpdatedEvent(plan), agentId),
      prompt(1, "go"),
      block(2, ResultBlockUpdatedEvent("done")),
    ).stickyPlanState.await { it?.plan?.get(1)?.status == ItemStatus.CANCELED }!!
    assertEquals(listOf(ItemStatus.DONE, ItemStatus.CANCELED, ItemStatus.CANCELED, ItemStatus.ERROR), state.plan.map { it.status })
    assertEquals(agentId, state.agentId)
    assertEquals(1, state.completed)
  }

  @Test
  fun `thinking, reading and read-only commands are grouped as processing`() {
    val vm = chat(
      prompt(1, "go"),
      block(2, AgentThoughtBlockUpdatedEvent("hmm")),
      block(3, TerminalBlockUpdatedEvent(command = "ls -la | grep kt")),
      block(4, markdown("text")),
      block(5, TerminalBlockUpdatedEvent(command = "rm -rf build")),
      block(6, ViewFilesBlockUpdatedEvent(listOf(File("a.kt")))),
    )
    val agent = vm.messageViewModels.await { it.size == 2 }[1] as ChatMessageViewModel.AgentMessageViewModel
    val groups = agent.blocksGroupedByIsProcessingBlock.await { it.flatten().size == 5 }
    assertEquals(listOf(listOf(true, true), listOf(false, false), listOf(true)), groups.map { g -> g.map { it.isProcessingBlock } })
    assertTrue(agent.dump().contains("Thinking: 'hmm' (status=COMPLETED, duration=1s)"), agent.dump())
  }

  @Test
  fun `approve, ask and action requests are answered yes or no, a choice request with one option each`() {
    val requests = listOf(
      ApproveInputRequest("approve-1"), AskInputRequest("ask-1", "?"), ActionInputRequest("action-1"),
      ChoiceInputRequest("choice-1", listOf(ChoiceOption("o1", "One"), ChoiceOption("o2", "Two"))),
    )
    val vm = chat(prompt(1, "go"), *requests.mapIndexed { i, r -> block(2 + i, ToolBlockUpdatedEvent(text = "t$i", approvalRequest = r)) }.toTypedArray(),
      block(6, ChoiceRequestUpdatedEvent("pick", ChoiceInputRequest("choice-2", listOf(ChoiceOption("o3", "Three"))))))
    val agent = vm.messageViewModels.await { it.size == 2 }[1] as ChatMessageViewModel.AgentMessageViewModel
    val blocks = agent.blocks.await { it.size == 5 }
    for ((i, request) in requests.take(3).withIndex()) {
      val options = (blocks[i] as AgentMessageBlockViewModel.ToolViewModel).approvalActions().value!!.options
      assertEquals(listOf(InputRequestOptionType.YES, InputRequestOptionType.NO), options.map { it.optionType })
      options[i % 2].select()
      awaitPrinted("ApproveInputResponse(requestId=${request.id}, approved=${i % 2 == 0})")
    }
    val choices = (blocks[3] as AgentMessageBlockViewModel.ToolViewModel).approvalActions().value!!.options
    assertEquals(listOf("One", "Two"), choices.map { it.title })
    choices[1].select()
    awaitPrinted("ChoiceInputResponse(requestId=choice-1, selectedOptionId=o2)")
    (blocks[4] as AgentMessageBlockViewModel.ChoiceRequestViewModel).choices.single().action()
    awaitPrinted("ChoiceInputResponse(requestId=choice-2, selectedOptionId=o3)")
  }

  @Test
  fun `notifications are shown only while the IDE is in the background`() {
    val frame = object : IdeFrame {}
    fun notify(type: ChatSessionNotificationType) {
      val id = TestSessions.load(prompt(1, "go"), notifications = listOf(ChatSessionNotification(agentId, type)))
      val vm = ChatSessionViewModel(TestSessions.project, CoroutineScope(SupervisorJob()), id, RpcAgentEventsProvider(id))
      vm.messageViewModels.await { it.isNotEmpty() }
    }
    FrontendNotifications.ActivationListener().applicationActivated(frame)
    notify(ChatSessionNotificationType.TaskFinished)
    Thread.sleep(500)
    FrontendNotifications.ActivationListener().applicationDeactivated(frame)
    notify(ChatSessionNotificationType.RequireHumanAttention)
    awaitPrinted("[IDE] notification: Test Agent needs your attention")
    assertTrue(TestSessions.printed.none { "finished the task" in it })
  }

  @Test
  fun `file changes count their added and removed lines`() {
    fun text(vararg lines: String) = TextFileContent(lines.joinToString("\n"))
    val vm = chat(prompt(1, "go"), block(2, FileChangesBlockUpdatedEvent(listOf(
      FileChange("a.kt", "a.kt", text("a", "b", "c"), text("a", "B", "c", "d")),
      FileChange(null, "new.kt", null, text("x", "y")),
      FileChange("old.kt", null, text("x", "y", "z"), null),
    ))))
    val agent = vm.messageViewModels.await { it.size == 2 }[1] as ChatMessageViewModel.AgentMessageViewModel
    val edit = agent.blocks.await { it.isNotEmpty() }.single() as AgentMessageBlockViewModel.EditViewModel
    assertEquals(listOf(2 to 1, 2 to 0, 0 to 3), edit.changes.value.map { it.linesAdded to it.linesRemoved })
  }
}
