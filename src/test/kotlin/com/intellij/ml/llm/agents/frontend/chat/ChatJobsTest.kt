/*
 * UI tests that compose the chat page over sessions played by TestSessions and check both what it
 * shows and what it sends back. page composes ChatSessionPageSingleColumn inside the theme,
 * project and defaults providers, and hands each test a function that swaps in another session.
 * The helpers find only nodes that are actually placed and poll for them for up to five seconds.
 * Every click is paired with a line the backend or IDE must print, such as the toString() of the
 * InputResponse it should send. Each test covers one block type or page feature.
 */
package com.intellij.ml.llm.agents.frontend.chat

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onChildAt
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.swipe
import androidx.compose.ui.text.style.TextDecoration
import com.intellij.ide.ui.icons.IconId
import com.intellij.ml.llm.agents.frontend.TestSessions
import com.intellij.ml.llm.agents.frontend.TestSessions.await
import com.intellij.ml.llm.agents.frontend.TestSessions.awaitPrinted
import com.intellij.ml.llm.agents.frontend.compose.ui.chain.ChatSessionPageSingleColumn
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.LocalProject
import com.intellij.ml.llm.agents.frontend.compose.ui.theming.ProvideAIAssistantDefaults
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatMessageViewModel
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatSessionViewModel
import com.intellij.ml.llm.aui.events.api.*
import com.intellij.ml.llm.chat.shared.*
import com.intellij.openapi.ide.CopyPasteManager
import java.awt.datatransfer.DataFlavor
import kotlin.io.path.createTempFile
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.jetbrains.jewel.ui.theme.ProvideJewelTheme
import org.junit.jupiter.api.Test

@OptIn(ExperimentalTestApi::class)
class ChatJobsTest {
  /** The page as `createChatMessagesView` composes it, over [first]; [show] swaps in another session. */
  private fun page(first: ChatSessionViewModel, check: ComposeUiTest.(show: (ChatSessionViewModel) -> Unit) -> Unit) = runComposeUiTest {
    // Held in snapshot state, so assigning a new view model recomposes the page.
    var vm by mutableStateOf(first)
    setContent {
      ProvideJewelTheme {
        CompositionLocalProvider(LocalProject provides TestSessions.project) {
          // key(vm) drops the old page's remembered state when the session changes, so a
          // swapped-in session starts from scratch.
          ProvideAIAssistantDefaults { key(vm) { ChatSessionPageSingleColumn(vm) } }
        }
      }
    }
    // Hands the test a show function that only reassigns vm.
    check { vm = it }
  }

  /**
   * For single-session tests; the show function is ignored.
   */
  private fun chat(vararg events: ChatSessionEvent, check: ComposeUiTest.() -> Unit) = page(TestSessions.chat(*events)) { check() }

  /**
   * Matches by substring on the merged tree and counts unplaced copies too, unlike placed.
   */
  private fun ComposeUiTest.all(text: String) = onAllNodes(hasText(text, substring = true))

  /** The placed nodes that match [matcher]. (Some views measure copies they never place.) */
  private fun ComposeUiTest.placed(matcher: SemanticsMatcher) =
    onAllNodes(matcher and SemanticsMatcher("placed") { it.layoutInfo.isPlaced && it.boundsInRoot.width > 0f }, useUnmergedTree = true)

  /** Waits until a placed node matches [matcher], and returns the first. */
  private fun ComposeUiTest.node(matcher: SemanticsMatcher): SemanticsNodeInteraction {
    // Polls because events stream in after composition; an error is raised after five seconds.
    waitUntil(timeoutMillis = 5_000) { placed(matcher).fetchSemanticsNodes().isNotEmpty() }
    // When several placed nodes match, the first in tree order is used.
    return placed(matcher)[0]
  }

  private fun ComposeUiTest.shown(text: String) = node(hasText(text, substring = true))

  private fun ComposeUiTest.tag(tag: String) = node(hasTestTag(tag))

  private fun ComposeUiTest.icon(description: String) = node(hasContentDescription(description))

  /** Waits until no placed node shows [text]. */
  private fun ComposeUiTest.gone(text: String) =
    waitUntil(timeoutMillis = 5_000) { placed(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

  /** Clicks [node] and waits for the backend or the IDE to print [line]. */
  private fun click(node: SemanticsNodeInteraction, line: Any) {
    node.performClick()
    // Searches every line printed since the run began, so a matching line from an earlier step
    // also ends the wait; an InputResponse is matched by its toString().
    awaitPrinted(line.toString())
  }

  /** Chooses [title] in the block's menu; the backend's answer to [response] clears the menus. */
  private fun ComposeUiTest.menuItem(title: String, response: InputResponse) {
    icon("Menu").performClick()
    // The item is found by its MenuItem_ test tag, and the click must make the backend print the
    // response.
    click(tag("MenuItem_$title"), response)
    // Checks every Menu icon on the page, not only this block's, so a menu left on another block
    // keeps this wait running until it times out.
    waitUntil(timeoutMillis = 5_000) { onAllNodesWithContentDescription("Menu").fetchSemanticsNodes().isEmpty() }
  }

  /**
   * Waits until the last message holds [blocks] blocks. A thinking block's view model creates snapshot state on the view
   * model's own thread; composing while one is created can fail to read it (see the report), so these chats settle first.
   */
  private fun ChatSessionViewModel.settled(blocks: Int) = apply {
    runBlocking {
      withTimeout(5_000) {
        // When the last message is not an agent message, or there is none, this yields null and
        // the loop keeps polling; five seconds without the count throws.
        while ((messageViewModels.value.lastOrNull() as? ChatMessageViewModel.AgentMessageViewModel)?.blocks?.value?.size != blocks) delay(10)
      }
    }
  }

  /** Confirms in the rollback popup titled [title] (its "Rollback" item comes after any link that opened it). */
  private fun ComposeUiTest.confirmRollback(title: String, line: String) {
    // Waiting for the title first ensures the popup is open before its item is looked up.
    shown(title)
    click(placed(hasText("Rollback")).onLast(), line)
  }

  /** The luminance of the darkest pixel of [text]: greyed text is lighter. */
  private fun ComposeUiTest.darkest(text: String) = shown(text).captureToImage().toPixelMap().run {
    (0 until width).minOf { x -> (0 until height).minOf { y -> this[x, y].luminance() } }
  }

  /**
   * Prompts always come from TestSessions.agentId, so every test session has a single agent.
   */
  private fun prompt(id: Int, text: String, vararg attachments: ChatSessionUserPromptAttachment) =
    ChatSessionUserPromptEvent(ChatSessionEventId(id), text, attachments.toList(), TestSessions.agentId)

  private fun block(id: Int, event: MessageBlockUpdatedEvent) = TestSessions.block(id, event)

  /**
   * A menu with one item, whose action is an ActionInputRequest with the given id.
   */
  private fun menu(title: String, id: String) = listOf(MenuItem(title, ActionInputRequest(id)))

  private fun text(change: String) = TextFileContent(change)

  /**
   * Ids decide what replaces what: block 2 is sent as a tool and then as markdown, block 3 is
   * updated in place, and only the last version of each shows. The completed blocks 4 and 5 fold
   * behind a summary line that a click expands.
   */
  @Test
  fun `page streams prompts, agent messages, failures and blocks updated or replaced by id`() = chat(
    prompt(1, "Build the greeting"),
    block(2, ToolBlockUpdatedEvent(text = "Searching the code", toolType = ToolType.Build)),
    block(2, MarkdownBlockUpdatedEvent("Replaced by markdown")),
    block(3, MarkdownBlockUpdatedEvent("First text")),
    block(3, MarkdownBlockUpdatedEvent("Updated in place")),
    block(4, ViewFilesBlockUpdatedEvent(listOf(File("src/Grouped.kt")), StepStatus.COMPLETED)),
    block(5, ToolBlockUpdatedEvent(text = "Searched twice", toolType = ToolType.Search, status = StepStatus.COMPLETED)),
    block(6, MarkdownBlockUpdatedEvent("After the group")),
    ChatSessionFailureEvent(ChatSessionEventId(7), "The runner crashed"),
  ) {
    shown("Build the greeting")
    shown("The runner crashed")
    // The agent name shows both as an icon's content description and as text.
    onNodeWithContentDescription("Test Agent").assertExists()
    shown("Test Agent")
    shown("Replaced by markdown")
    shown("Updated in place")
    // Hidden because markdown replaced block 2, not because it was folded.
    gone("Searching the code")
    gone("First text")
    gone("Searched twice")
    // The summary's wording is asserted exactly; expanding it shows the tool text and the file
    // name from the folded view-files block.
    shown("Worked for 1 s").performClick()
    shown("Searched twice")
    shown("Grouped.kt")
  }

  /**
   * Each show builds a new session on a fresh page. With no state event the line reads
   * Initializing...; a Thinking state or a custom status gets three dots appended; a running step
   * hides the custom status.
   */
  @Test
  fun `status line shows the agent state, a custom status, and nothing while steps run`() = page(TestSessions.chat(prompt(1, "Go"))) { show ->
    shown("Initializing...")
    show(TestSessions.chat(prompt(1, "Go"), ChatSessionAgentStateChanged(AgentState.Thinking)))
    shown("Thinking...")
    show(TestSessions.chat(prompt(1, "Go"), ChatSessionAgentStatusChanged("Summing up")))
    shown("Summing up...")
    show(TestSessions.chat(
      prompt(1, "Go"), ChatSessionAgentStatusChanged("Hidden status"),
      block(2, ToolBlockUpdatedEvent(stepId = "s1", text = "Compiling", status = StepStatus.IN_PROGRESS, toolType = ToolType.Build)),
    ))
    shown("Compiling")
    // The status was sent before the in-progress block, yet it stays hidden while that step runs.
    gone("Hidden status")
    gone("Initializing")
  }

  @Test
  fun `sticky plan below the chat counts, expands, collapses and cancels open items on a result`() {
    val plan = ChatSessionPlanUpdatedEvent(AgentPlanUpdatedEvent(listOf(
      PlanItem(ItemStatus.DONE, "Read the code"), PlanItem(ItemStatus.IN_PROGRESS, "Write the code"), PlanItem(ItemStatus.PENDING, "- Check it"),
    )), TestSessions.agentId)
    // One of three items is done, so the collapsed header reads 1/3 completed; it must sit below
    // the prompt, with the items hidden until it is clicked.
    page(TestSessions.chat(prompt(1, "Plan it"), plan)) { show ->
      val header = shown("1/3 completed")
      assertTrue(header.fetchSemanticsNode().boundsInRoot.top > shown("Plan it").fetchSemanticsNode().boundsInRoot.bottom)
      gone("Write the code")
      header.performClick()
      shown("Write the code")
      // Item statuses are exposed as icon content descriptions named after the ItemStatus
      // constants.
      onNodeWithContentDescription("DONE").assertExists()
      onNodeWithContentDescription("PENDING").assertExists()
      val top = shown("1/3 completed").fetchSemanticsNode().boundsInRoot.top
      // Drags from 4 px above the header to 104 px above it; the header must then rise by more
      // than 50 px from its earlier top.
      onRoot().performTouchInput { swipe(Offset(300f, top - 4f), Offset(300f, top - 104f)) }
      waitUntil(timeoutMillis = 5_000) { shown("1/3 completed").fetchSemanticsNode().boundsInRoot.top < top - 50f }
      shown("1/3 completed").performClick()
      gone("Write the code")
      // The same plan followed by a result: both open items, IN_PROGRESS and PENDING, must now
      // show as CANCELED.
      show(TestSessions.chat(prompt(1, "Plan it"), plan, block(2, ResultBlockUpdatedEvent("Done early"))))
      shown("Done early")
      shown("1/3 completed").performClick()
      waitUntil(timeoutMillis = 5_000) { onAllNodesWithContentDescription("CANCELED").fetchSemanticsNodes().size == 2 }
    }
  }

  @Test
  fun `markdown renders its elements and its links open settings or the browser`() = chat(
    prompt(1, "Explain"),
    block(2, MarkdownBlockUpdatedEvent("## Heading two\n- item one\n\n`inline code`\n\n| Col A | Col B |\n|---|---|\n| cell 1 | cell 2 |\n\n" +
      "> [!WARNING]\n> Careful here\n\n~~struck out~~ then [editor settings](settings:md.editor) and https://example.com/md-auto")),
  ) {
    // The alert marker renders as a Warning heading over its text.
    listOf("Heading two", "item one", "inline code", "Warning", "Careful here").forEach { shown(it) }
    val (head, left, right) = listOf("Col B", "cell 1", "cell 2").map { node(hasText(it)).fetchSemanticsNode().boundsInRoot }
    // Cells of one table row sit side by side at the same top, below the header row.
    assertTrue(left.right <= right.left && left.top == right.top && right.top >= head.bottom)
    // Strikethrough is checked on the span style, since it does not show in the text itself.
    val struck = shown("struck out").fetchSemanticsNode().config[SemanticsProperties.Text].single()
    assertTrue(struck.spanStyles.any { it.item.textDecoration == TextDecoration.LineThrough })
    // The paragraph holding the struck text exposes its two links as children 0 and 1: the
    // settings: link prints a show-settings line, and the bare URL prints an open-in-browser line.
    click(all("struck out").onFirst().onChildAt(0), "[IDE] show settings: md.editor")
    click(all("struck out").onFirst().onChildAt(1), "[IDE] open in browser: https://example.com/md-auto")
  }

  @Test
  fun `thinking shows its body while thinking, then its title or duration and toggles`() {
    // A pause of 1000 ms spaces the events, so the thought stays live long enough to check;
    // settled(1) waits until the agent message holds its first block before the page shows it.
    val thinking = TestSessions.load(
      prompt(1, "Think"), block(2, AgentThoughtBlockUpdatedEvent("**Weighing options**\nOption A is simpler")),
      block(3, MarkdownBlockUpdatedEvent("After thinking")), pauseMillis = 1_000,
    )
    page(TestSessions.chat(prompt(1, "Warm up"))) { show ->
      shown("Warm up")
      show(TestSessions.chat(thinking).settled(1))
      // While the thought is the last block, a Working label and the thought's body show.
      shown("Working")
      shown("Option A is simpler")
      // Once the next block arrives, the body collapses and the bold first line becomes the title,
      // which a click expands again.
      shown("After thinking")
      gone("Option A is simpler")
      shown("Weighing options").performClick()
      shown("Option A is simpler")
      // A thought with no bold first line is titled by its duration instead.
      show(TestSessions.chat(prompt(1, "Think"), block(2, AgentThoughtBlockUpdatedEvent("just a thought")), block(3, MarkdownBlockUpdatedEvent("Next"))).settled(2))
      shown("Thought for 1s")
    }
  }

  @Test
  fun `edit block shows the file and its line counts, shows the diff and answers approval`() = chat(
    prompt(1, "Edit"),
    block(2, FileChangesBlockUpdatedEvent(
      listOf(FileChange("src/Edited.kt", "src/Edited.kt", text("a\nb\n"), text("a\nB\nc\n"))),
      StepStatus.IN_PROGRESS, "Edit details", ApproveInputRequest("edit-approval"),
    )),
    block(3, FileChangesBlockUpdatedEvent(listOf(FileChange("src/Done.kt", "src/Done.kt", text("x"), text("y"))), StepStatus.COMPLETED)),
  ) {
    shown("Edited.kt")
    // The counts come from the two contents: a, b becomes a, B, c, so b is removed while B and c
    // are added, giving +2 and -1.
    shown("+2")
    shown("-1")
    shown("Edit details")
    node(hasText("Edited"))
    // Each file row shows a file-type icon, one per changed file.
    onAllNodesWithContentDescription("File type").assertCountEquals(2)
    // Diffs opened from a change block are not editable, while diffs opened from a result block
    // are.
    click(icon("Show diff"), "[backend] show diff src/Edited.kt (editable=false)")
    click(shown("Done.kt"), "[backend] show diff src/Done.kt (editable=false)")
    // Approve and Reject answer the same request id, with true and false.
    click(tag("Approve"), ApproveInputResponse("edit-approval", true))
    click(tag("Reject"), ApproveInputResponse("edit-approval", false))
  }

  @Test
  fun `read files block opens its file chips and answers approval`() = chat(
    prompt(1, "Read"),
    block(2, ViewFilesBlockUpdatedEvent(listOf(File("src/ReadMe.kt")), StepStatus.IN_PROGRESS, approvalRequest = ApproveInputRequest("read-approval"))),
  ) {
    // An in-progress view-files block is labelled Reading, and its file chip asks the backend to
    // open the file.
    shown("Reading")
    click(shown("ReadMe.kt"), "[backend] open file src/ReadMe.kt")
    click(tag("Approve"), ApproveInputResponse("read-approval", true))
  }

  @Test
  fun `tool block shows a compact line or a card whose menu, Cancel and approval answer the backend, and menus clear on a response`() = chat(
    prompt(1, "Use tools"),
    block(2, ToolBlockUpdatedEvent(text = "Compact tool line", toolType = ToolType.Build, status = StepStatus.COMPLETED)),
    block(3, ToolBlockUpdatedEvent(
      menuItems = menu("Rerun tool", "tool-menu"), text = "Running tool", cancelRequest = ActionInputRequest("tool-cancel"),
      status = StepStatus.IN_PROGRESS, details = "Tool details", toolType = ToolType.Run,
    )),
    block(4, ToolBlockUpdatedEvent(text = "Risky tool", approvalRequest = ApproveInputRequest("tool-approval"), status = StepStatus.IN_PROGRESS)),
  ) {
    // A completed build block with no menu, cancel or approval shows as one compact line; a
    // pending approval adds Waiting for your response.
    listOf("Compact tool line", "Running tool", "Tool details", "Risky tool", "Waiting for your response").forEach { shown(it) }
    // The menu goes first because any response clears the menus, so after Cancel or Approve none
    // would be left to open.
    menuItem("Rerun tool", ActionInputResponse("tool-menu"))
    click(node(hasText("Cancel")), ActionInputResponse("tool-cancel"))
    click(tag("Approve"), ApproveInputResponse("tool-approval", true))
  }

  @Test
  fun `MCP block shows its tool, expands its details, and its menu, Cancel and approval answer the backend`() = chat(
    prompt(1, "Use MCP"),
    block(2, McpBlockUpdatedEvent("jira: create_ticket", StepStatus.IN_PROGRESS, "MCP details", cancelRequest = ActionInputRequest("mcp-cancel"),
      menuItems = menu("Explain MCP", "mcp-menu"))),
    block(3, McpBlockUpdatedEvent("jira: close_ticket", StepStatus.IN_PROGRESS, approvalRequest = ApproveInputRequest("mcp-approval"))),
  ) {
    shown("jira: create_ticket")
    shown("jira: close_ticket")
    // Details start collapsed; Expand shows them and turns into Collapse.
    gone("MCP details")
    shown("Expand").performClick()
    shown("Collapse")
    shown("MCP details").assertIsDisplayed()
    menuItem("Explain MCP", ActionInputResponse("mcp-menu"))
    click(node(hasText("Cancel")), ActionInputResponse("mcp-cancel"))
    // The MCP approval is rejected, which sends false.
    click(tag("Reject"), ApproveInputResponse("mcp-approval", false))
  }

  @Test
  fun `terminal block shows command, output and details, copies the command, opens the terminal, and its menu, Cancel and approval answer`() = chat(
    prompt(1, "Run it"),
    block(2, TerminalBlockUpdatedEvent("./gradlew stopped", StepStatus.CANCELED, "terminal output line", "Terminal details",
      openTerminal = ActionInputRequest("term-open"), menuItems = menu("Run again", "term-menu"))),
    block(3, TerminalBlockUpdatedEvent("./gradlew running", StepStatus.IN_PROGRESS, cancelRequest = ActionInputRequest("term-cancel"))),
    block(4, TerminalBlockUpdatedEvent("rm -rf build", StepStatus.IN_PROGRESS, approvalRequest = ApproveInputRequest("term-approval"))),
  ) {
    listOf("./gradlew stopped", "Terminal details", "./gradlew running", "rm -rf build").forEach { shown(it) }
    // The output stays hidden until Expand, while the details show at once.
    gone("terminal output line")
    shown("Expand").performClick()
    shown("terminal output line").assertIsDisplayed()
    menuItem("Run again", ActionInputResponse("term-menu"))
    icon("Copy to clipboard").performClick()
    // Copy puts the command, not the output, on the clipboard read through CopyPasteManager.
    assertEquals("./gradlew stopped", CopyPasteManager.clipboard.getData(DataFlavor.stringFlavor))
    // Open in terminal sends the block's openTerminal action id.
    click(icon("Open in terminal"), ActionInputResponse("term-open"))
    click(node(hasText("Cancel")), ActionInputResponse("term-cancel"))
    click(tag("Approve"), ApproveInputResponse("term-approval", true))
  }

  @Test
  fun `test run block shows name, details and summary, and its menu, Cancel and approval answer`() = chat(
    prompt(1, "Test it"),
    block(2, TestRunBlockUpdatedEvent("CalcTest", StepStatus.COMPLETED, TestResult.FAILURE, TestResultEx(4, 2, 1), "Test details",
      menuItems = menu("Rerun tests", "test-menu"))),
    block(3, TestRunBlockUpdatedEvent("SlowTest", StepStatus.IN_PROGRESS, cancelRequest = ActionInputRequest("test-cancel"))),
    block(4, TestRunBlockUpdatedEvent("RiskyTest", StepStatus.IN_PROGRESS, approvalRequest = ApproveInputRequest("test-approval"))),
  ) {
    // The summary line is built from the TestResultEx counts in passed, failed, skipped order.
    listOf("CalcTest", "Test details", "4 passed, 2 failed, 1 skipped", "SlowTest", "RiskyTest").forEach { shown(it) }
    menuItem("Rerun tests", ActionInputResponse("test-menu"))
    click(node(hasText("Cancel")), ActionInputResponse("test-cancel"))
    click(tag("Approve"), ApproveInputResponse("test-approval", true))
  }

  @Test
  fun `question block shows the question and lets the agent decide`() = chat(
    prompt(1, "Ask me"),
    block(2, AskRequestUpdatedEvent("Which name?", AskInputRequest("ask-name", "Should it be *Foo* or *Bar*?"), StepStatus.IN_PROGRESS)),
  ) {
    shown("Which name?")
    // The question body is rendered as markdown, so the asterisks vanish.
    shown("Should it be Foo or Bar?")
    // Let agent decide answers the ask request under its id with true.
    click(shown("Let agent decide"), AskInputResponse("ask-name", true))
  }

  @Test
  fun `choice block answers with the chosen option`() = chat(
    prompt(1, "Choose"),
    block(2, ChoiceRequestUpdatedEvent("Pick a path", ChoiceInputRequest("choose-path", listOf(ChoiceOption("left", "Go left"), ChoiceOption("right", "Go right"))),
      StepStatus.IN_PROGRESS)),
  ) {
    shown("Pick a path")
    shown("Go left")
    // The response carries the option's id, right, not its label.
    click(shown("Go right"), ChoiceInputResponse("choose-path", "right"))
  }

  @Test
  fun `result block opens its text in an editor, or shows it was canceled`() = chat(
    prompt(1, "Finish"),
    block(2, ResultBlockUpdatedEvent("## Shipped it\nAll **done**.")),
    block(3, ResultBlockUpdatedEvent("", cancelled = true)),
  ) {
    // The result body renders as markdown, and an empty result with cancelled = true shows
    // Canceled.
    shown("All done.")
    shown("Canceled")
    // The editor link sends the heading as the title and the rest as the content: All **done**. is
    // 13 characters, the count the backend prints.
    click(tag("OpenInEditorLink"), "[backend] open in editor \"Shipped it\" (13 chars of markdown)")
  }

  @Test
  fun `result changes show a diff, roll back or open one file, add new files to VCS one by one or all and remove them, and roll back after confirmation`() = chat(
    prompt(1, "Change"),
    block(7, ResultBlockUpdatedEvent("Result text", listOf(
      FileChange("src/DiffChanged.kt", "src/DiffChanged.kt", text("a"), text("b")),
      FileChange(afterRelativePath = "src/DiffNewOne.kt", afterContent = text("one")),
      FileChange(afterRelativePath = "src/DiffNewTwo.kt", afterContent = text("two")),
    ))),
  ) {
    // Every rollback line names block id 7. A change with only an after path and content is a new
    // file, and only new files get the add and remove VCS actions here.
    shown("Result text")
    // Clicking a file name in a result opens an editable diff.
    click(shown("DiffChanged.kt"), "[backend] show diff src/DiffChanged.kt (editable=true)")
    click(shown("DiffNewOne.kt"), "[backend] show diff src/DiffNewOne.kt (editable=true)")
    // Hovering over the row reveals its action icons.
    shown("DiffChanged.kt").performMouseInput { moveTo(center) }
    click(icon("Open in Editor DiffChanged.kt"), "[backend] open file src/DiffChanged.kt")
    // Rolling back one file prints the file and event 7 and marks the file Reverted.
    click(icon("Rollback changes for DiffChanged.kt"), "[backend] rollback change src/DiffChanged.kt of event 7")
    shown("Reverted")
    shown("DiffNewOne.kt").performMouseInput { moveTo(center) }
    click(icon("Add DiffNewOne.kt to VCS"), "[backend] commit src/DiffNewOne.kt to VCS")
    click(icon("Open in Editor DiffNewOne.kt"), "[backend] open file src/DiffNewOne.kt")
    // DiffNewOne was added already, so add-all must print a commit line for DiffNewTwo.
    click(shown("Add all to Git"), "[backend] commit src/DiffNewTwo.kt to VCS")
    // Remove-all prints one line per new file, after which the add-all action returns.
    click(shown("Remove all from Git"), "[backend] remove src/DiffNewOne.kt from VCS")
    awaitPrinted("[backend] remove src/DiffNewTwo.kt from VCS")
    shown("Add all to Git")
    // The result-wide Rollback asks for confirmation, rolls back from event 7, and the block then
    // reads Done (reverted).
    node(hasText("Rollback")).performClick()
    confirmRollback("Roll back the changes?", "from event 7")
    shown("Done (reverted)")
  }

  @Test
  fun `prompt rollback after confirmation greys the messages the backend rolls back, and the next prompt drops them`() {
    // Reused in both sessions, so the second one replays the same turn before the rollback.
    val answered = arrayOf(
      prompt(5, "Undo me"), block(6, MarkdownBlockUpdatedEvent("Answer to undo")), block(7, MarkdownBlockUpdatedEvent("More to undo")),
      ChatSessionResponseReceived,
    )
    page(TestSessions.chat(*answered)) { show ->
      val ink = darkest("Answer to undo")
      // ink, taken above before any rollback, is the baseline for the greyed answer.
      gone("Reverted")
      icon("Rollback").performClick()
      confirmRollback("Roll back to this prompt?", "from event 5")
      shown("Reverted")
      // After confirmation the prompt shows Reverted and its rollback icon is disabled.
      onNodeWithContentDescription("Rollback").assertIsNotEnabled()
      // Luminance runs from 0 for black to 1 for white, so the answer's darkest pixel must rise by
      // more than 0.2.
      waitUntil(timeoutMillis = 5_000) { darkest("Answer to undo") > ink + 0.2f }
      // The backend's rollback of events 5 to 7 is followed by a new prompt: the rolled-back
      // messages drop out, and block id 6 now starts a new answer instead of updating the dropped
      // one.
      show(TestSessions.chat(
        *answered, ChatSessionRollbackEvents(ChatSessionEventId(5), ChatSessionEventId(7)), prompt(8, "Next prompt"),
        block(6, MarkdownBlockUpdatedEvent("A new answer under a rolled back id")),
      ))
      shown("Next prompt")
      shown("A new answer under a rolled back id")
      gone("Undo me")
      gone("Answer to undo")
    }
  }

  @Test
  fun `attachments header toggles the chips and a chip opens its file`() {
    // A real temporary file gives the first chip a file URL to open, while the second chip has no
    // URL.
    val file = createTempFile(suffix = ".kt")
    chat(prompt(1, "See files", ChatSessionUserPromptAttachment("Attached.kt", IconId("/allIcons/FileTypes.Text.svg"), url = file.toUri().toString()),
      ChatSessionUserPromptAttachment("NoUrl.png", IconId("/allIcons/FileTypes.Unknown.svg")))) {
      // Chips start hidden behind a header that counts them.
      gone("Attached.kt")
      shown("Attachments 2").performClick()
      shown("NoUrl.png")
      // The IDE prints the path of the opened file.
      click(shown("Attached.kt"), "[IDE] open file: $file")
      shown("Attachments 2").performClick()
      gone("Attached.kt")
    }
  }

  /**
   * Ids run from 2 to 101 while the text counts from 1, so the last block, it = 99, reads
   * Paragraph number 100; 20 ms pauses make the list grow while it is watched.
   */
  @Test
  fun `the chat follows new content, and the scroll-to-end button appears away from the bottom and scrolls down`() = page(TestSessions.chat(TestSessions.load(
    prompt(1, "Talk long"),
    *Array(100) { block(it + 2, MarkdownBlockUpdatedEvent("Paragraph number ${it + 1}")) },
    pauseMillis = 20,
  ))) {
    shown("Talk long")
    shown("Paragraph number 100")
    // The first node with a vertical scroll range is taken as the chat list.
    val list = onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))[0]
    fun range() = list.fetchSemanticsNode().config[SemanticsProperties.VerticalScrollAxisRange].let { it.value() to it.maxValue() }
    // Following means the scroll value reaches the maximum, and a maximum above 0 proves the list
    // overflows.
    waitUntil(timeoutMillis = 5_000) { range().let { (value, max) -> max > 0f && value == max } }
    placed(hasContentDescription("scroll to end button")).assertCountEquals(0)
    // Scrolling up 2000 px leaves the bottom, so the button appears.
    list.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, -2_000f) }
    icon("scroll to end button").performClick()
    waitUntil(timeoutMillis = 5_000) { range().let { (value, max) -> value == max } }
  }

  @Test
  fun `the chat's font scale follows the settings api`() = page(TestSessions.chat(prompt(1, "Scaled prompt"))) { show ->
    val height = shown("Scaled prompt").fetchSemanticsNode().boundsInRoot.height
    // Swaps in the same prompt at scale 2; height, measured above at scale 1, is the baseline.
    show(TestSessions.chat(TestSessions.load(prompt(1, "Scaled prompt"), fontScaling = 2f)))
    // At scale 2 the prompt must be more than 1.5 times as tall.
    waitUntil(timeoutMillis = 5_000) { shown("Scaled prompt").fetchSemanticsNode().boundsInRoot.height > height * 1.5f }
    // getFontScaling takes no session id, so the test finishes by loading an empty session with
    // scale 1 again.
    TestSessions.load(fontScaling = 1f)
  }
}
