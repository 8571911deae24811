/*
 * Feeds scripted chat-session events to a `ChatSessionViewModel` through `TestSessions.chat` and
 * checks the messages, blocks, status and plan it builds from them. The view model updates
 * asynchronously, so no check reads a value at once. `awaitDump` polls the text dump of all
 * messages, and the `await` helper takes a predicate that the wanted value must meet. Replies that
 * the view model sends back, such as answers to input requests and IDE notifications, are checked
 * by waiting for lines printed by the backend. Every `chat` call loads its own session, so tests
 * don't share events.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ml.llm.agents.frontend.TestSessions
import com.intellij.ml.llm.agents.frontend.TestSessions.agentId
import com.intellij.ml.llm.agents.frontend.TestSessions.await
import com.intellij.ml.llm.agents.frontend.TestSessions.awaitPrinted
import com.intellij.ml.llm.agents.frontend.TestSessions.block
import com.intellij.ml.llm.agents.frontend.TestSessions.chat
import com.intellij.ml.llm.agents.frontend.compose.model.AgentEventsProvider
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
import com.intellij.ml.llm.chat.shared.ChatSessionAgentStateChanged
import com.intellij.ml.llm.chat.shared.ChatSessionEvent
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionFailureEvent
import com.intellij.ml.llm.chat.shared.ChatSessionNotification
import com.intellij.ml.llm.chat.shared.ChatSessionNotificationType
import com.intellij.ml.llm.chat.shared.ChatSessionPlanUpdatedEvent
import com.intellij.ml.llm.chat.shared.ChatSessionUserPromptEvent
import com.intellij.openapi.wm.IdeFrame
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.flow
import org.junit.jupiter.api.Test

class ChatSessionViewModelTest {
  /**
   * A user prompt event with the given id and text, an empty list and the test agent's id.
   */
  private fun prompt(id: Int, text: String) = ChatSessionUserPromptEvent(ChatSessionEventId(id), text, emptyList(), agentId)

  private fun markdown(text: String) = MarkdownBlockUpdatedEvent(text)

  /**
   * One message per line, each in the form of its own dump, so the expected strings below are this
   * text verbatim.
   */
  private fun ChatSessionViewModel.dump() = messageViewModels.value.joinToString("\n") { it.dump() }

  /** The messages once their dump reads [expected]; the blocks change inside the messages, so this polls. */
  private fun ChatSessionViewModel.awaitDump(expected: String) {
    // Polls every 10 ms for up to 10 s. On timeout, `assertEquals` reports the last dump against
    // the expected text.
    val deadline = System.currentTimeMillis() + 10_000
    while (dump() != expected && System.currentTimeMillis() < deadline) Thread.sleep(10)
    assertEquals(expected, dump())
  }

  @Test
  fun `a block after a failure opens a new message for its agent, and the next prompt drops the failure`() {
    // A failure ends the agent's message, so the block after it opens a second "Agent 'Test
    // Agent'" message instead of joining "first".
    chat(prompt(1, "one"), block(2, markdown("first")), ChatSessionFailureEvent(ChatSessionEventId(3), "boom"), block(4, markdown("after"))).awaitDump(
      """
      User: 'one'
      Agent 'Test Agent':
        Markdown: 'first'
      Failure: boom
      Agent 'Test Agent':
        Markdown: 'after'
      """.trimIndent()
    )
    // Here a prompt follows the failure, and the dump must no longer contain the Failure line at
    // all.
    chat(prompt(1, "one"), block(2, markdown("first")), ChatSessionFailureEvent(ChatSessionEventId(3), "boom"), prompt(4, "two"), block(5, markdown("second")))
      .awaitDump("User: 'one'\nAgent 'Test Agent':\n  Markdown: 'first'\nUser: 'two'\nAgent 'Test Agent':\n  Markdown: 'second'")
  }

  @Test
  fun `a finished step gives the agent state back, and an idle agent shows no status`() {
    // Loads a fresh chat per call and waits until the status equals the expected one.
    fun statusAfter(vararg events: ChatSessionEvent, expected: VisibleAgentStatus) =
      assertEquals(expected, chat(*events).agentStatus.await { it == expected })
    // Both events use the same block id and step id "s", so the second updates the first. Once the
    // step is COMPLETED, the status falls back to Initializing.
    statusAfter(
      block(2, ToolBlockUpdatedEvent(stepId = "s", text = "t", status = StepStatus.IN_PROGRESS)),
      block(2, ToolBlockUpdatedEvent(stepId = "s", text = "t", status = StepStatus.COMPLETED)),
      expected = VisibleAgentStatus.Initializing,
    )
    statusAfter(ChatSessionAgentStateChanged(AgentState.Idle), expected = VisibleAgentStatus.NoStatus)
  }

  @Test
  fun `a result leaves a failed plan item as it is`() {
    // Worked case: step 1 is IN_PROGRESS and step 2 is ERROR. After a Result block, step 1 must
    // become CANCELED while step 2 stays ERROR.
    val plan = listOf(PlanItem(ItemStatus.IN_PROGRESS, "step 1"), PlanItem(ItemStatus.ERROR, "step 2"))
    val state = chat(
      ChatSessionPlanUpdatedEvent(AgentPlanUpdatedEvent(plan), agentId),
      prompt(1, "go"),
      block(2, ResultBlockUpdatedEvent("done")),
    ).stickyPlanState.await { it?.plan?.get(0)?.status == ItemStatus.CANCELED }!!
    assertEquals(listOf(ItemStatus.CANCELED, ItemStatus.ERROR), state.plan.map { it.status })
  }

  @Test
  fun `thinking, reading and read-only commands are grouped as processing`() {
    // Worked grouping: the thought and `ls | grep` are processing blocks. The markdown and `rm
    // -rf` are not, and the file view is, giving the groups [[true, true], [false, false],
    // [true]]. Only neighbours with the same flag share a group.
    val vm = chat(
      prompt(1, "go"),
      block(2, AgentThoughtBlockUpdatedEvent("hmm")),
      block(3, TerminalBlockUpdatedEvent(command = "ls -la | grep kt")),
      block(4, markdown("text")),
      block(5, TerminalBlockUpdatedEvent(command = "rm -rf build")),
      block(6, ViewFilesBlockUpdatedEvent(listOf(File("a.kt")))),
    )
    // Message 0 is the user prompt, so the agent's message is at index 1 once both exist.
    val agent = vm.messageViewModels.await { it.size == 2 }[1] as ChatMessageViewModel.AgentMessageViewModel
    // Waits until all five blocks are in groups, not just the first ones.
    val groups = agent.blocksGroupedByIsProcessingBlock.await { it.flatten().size == 5 }
    assertEquals(listOf(listOf(true, true), listOf(false, false), listOf(true)), groups.map { g -> g.map { it.isProcessingBlock } })
    // The dump is passed as the failure message, so a mismatch shows the whole text.
    assertTrue(agent.dump().contains("Thinking: 'hmm' (status=COMPLETED, duration=1s)"), agent.dump())
  }

  @Test
  fun `approve, ask and action requests are answered yes or no, a choice request with one option each`() {
    val requests = listOf(
      ApproveInputRequest("approve-1"), AskInputRequest("ask-1", "?"), ActionInputRequest("action-1"),
      ChoiceInputRequest("choice-1", listOf(ChoiceOption("o1", "One"), ChoiceOption("o2", "Two"))),
    )
    // Each request gets its own block, with ids 2 to 5 and texts t0 to t3.
    val vm = chat(prompt(1, "go"), *requests.mapIndexed { i, r -> block(2 + i, ToolBlockUpdatedEvent(text = "t$i", approvalRequest = r)) }.toTypedArray())
    val agent = vm.messageViewModels.await { it.size == 2 }[1] as ChatMessageViewModel.AgentMessageViewModel
    val blocks = agent.blocks.await { it.size == 4 }
    // Approve, ask and action each offer YES then NO. `i % 2` picks YES for i = 0 and 2 and NO for
    // i = 1, so the printed replies must read approved = true, false, true.
    for ((i, request) in requests.take(3).withIndex()) {
      val options = (blocks[i] as AgentMessageBlockViewModel.ToolViewModel).approvalActions().value!!.options
      assertEquals(listOf(InputRequestOptionType.YES, InputRequestOptionType.NO), options.map { it.optionType })
      options[i % 2].select()
      awaitPrinted("ApproveInputResponse(requestId=${request.id}, approved=${i % 2 == 0})")
    }
    // A choice request offers its options by title instead of YES/NO. Picking the second must send
    // its id, o2.
    val choices = (blocks[3] as AgentMessageBlockViewModel.ToolViewModel).approvalActions().value!!.options
    assertEquals(listOf("One", "Two"), choices.map { it.title })
    choices[1].select()
    awaitPrinted("ChoiceInputResponse(requestId=choice-1, selectedOptionId=o2)")
  }

  @Test
  fun `notifications are shown only while the IDE is in the background`() {
    val frame = object : IdeFrame {}
    val listener = FrontendNotifications.ActivationListener()
    val from = TestSessions.printed.size
    // Two notifications in this order: TaskFinished, then RequireHumanAttention.
    val id = TestSessions.load(
      prompt(1, "go"), agentName = "Notified Agent",
      notifications = listOf(ChatSessionNotificationType.TaskFinished, ChatSessionNotificationType.RequireHumanAttention).map { ChatSessionNotification(agentId, it) },
    )
    // The IDE goes to the background once the first notification is handled, and only after the agent list is known.
    val agentsKnown = CompletableDeferred<Unit>()
    val rpc = RpcAgentEventsProvider(id)
    // Delegates everything to the RPC provider except notifications. The first notification,
    // TaskFinished, is emitted while the IDE is still active, and only after emitting it is the
    // IDE deactivated. RequireHumanAttention therefore arrives in the background.
    val vm = chat(id, object : AgentEventsProvider by rpc {
      override fun subscribeToNotifications() = flow {
        agentsKnown.await()
        rpc.subscribeToNotifications().collect { emit(it); listener.applicationDeactivated(frame) }
      }
    })
    // Starts the IDE in the foreground, so the first notification must not be shown.
    listener.applicationActivated(frame)
    vm.availableAgents.await { it != null }
    agentsKnown.complete(Unit)
    awaitPrinted("[IDE] notification: Notified Agent needs your attention", from)
    // The TaskFinished one, emitted while active, must not appear among the lines printed since
    // `from`.
    assertTrue(TestSessions.printed.drop(from).none { "Notified Agent finished the task" in it })
  }

  @Test
  fun `new and deleted files count their added and removed lines`() {
    // Joins lines with "\n", so two lines count as 2 and three as 3.
    fun text(vararg lines: String) = TextFileContent(lines.joinToString("\n"))
    // A null before side marks new.kt as new, and a null after side marks old.kt as deleted. The
    // expected counts are 2 added, 0 removed and 0 added, 3 removed.
    val vm = chat(prompt(1, "go"), block(2, FileChangesBlockUpdatedEvent(listOf(
      FileChange(null, "new.kt", null, text("x", "y")),
      FileChange("old.kt", null, text("x", "y", "z"), null),
    ))))
    val agent = vm.messageViewModels.await { it.size == 2 }[1] as ChatMessageViewModel.AgentMessageViewModel
    val edit = agent.blocks.await { it.isNotEmpty() }.single() as AgentMessageBlockViewModel.EditViewModel
    assertEquals(listOf(2 to 0, 0 to 3), edit.changes.value.map { it.linesAdded to it.linesRemoved })
  }
}
