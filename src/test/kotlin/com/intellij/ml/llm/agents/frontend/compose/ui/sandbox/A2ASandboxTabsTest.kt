/*
 * Renders the A2A sandbox inside the Jewel and AI Assistant themes, clicks one of its tabs by
 * title, and then drives that tab through the Compose UI test API. `tab` wraps `runComposeUiTest`,
 * so every test composes the sandbox afresh; only state kept in `PropertiesComponent` outlives a
 * run. An edited value shows up both in its editor and in the preview. `shown` and `field`
 * therefore split matching nodes by whether they carry a set-text action. Tests that trigger IDE
 * notifications or replies check the lines collected in `TestSessions.printed`, counting only
 * those printed after a remembered index.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsNotDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.dp
import com.intellij.ide.util.PropertiesComponent
import com.intellij.ml.llm.agents.frontend.TestSessions
import com.intellij.ml.llm.agents.frontend.compose.ui.theming.ProvideAIAssistantDefaults
import com.intellij.ml.llm.agents.frontend.notifications.FrontendNotifications
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFrame
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import org.jetbrains.jewel.ui.theme.ProvideJewelTheme
import org.junit.jupiter.api.Test

/**
 * Needed because `runComposeUiTest` and `ComposeUiTest` are marked `ExperimentalTestApi`.
 */
@OptIn(ExperimentalTestApi::class)
class A2ASandboxTabsTest {
  /** The sandbox with the tab titled [title] clicked, as a user picks it. */
  private fun tab(title: String, check: ComposeUiTest.() -> Unit) = runComposeUiTest {
    setContent { ProvideJewelTheme { ProvideAIAssistantDefaults { A2ASandbox(Project("p")) } } }
    open(title)
    check()
  }

  /**
   * Takes the first node with the title, so the title may also appear elsewhere on screen; with no
   * match the indexing fails the test.
   */
  private fun ComposeUiTest.open(title: String) = onAllNodesWithText(title)[0].performClick()

  /** A shown text that is not an editor's own. */
  private fun ComposeUiTest.shown(text: String) = onNode(hasText(text, substring = true) and !hasSetTextAction())

  /**
   * Counterpart of `shown`: only an editor whose text contains the given text.
   */
  private fun ComposeUiTest.field(text: String) = onNode(hasText(text, substring = true) and hasSetTextAction())

  /**
   * Opens a list by clicking the node that shows the current value, then clicks the item.
   * `onNodeWithText` demands exactly one match, so the item's text must be unique once the list is
   * open.
   */
  private fun ComposeUiTest.pick(current: String, item: String) {
    onNodeWithText(current).performClick()
    onNodeWithText(item).performClick()
  }

  @Test
  fun `static events show the canned chat and a notification counts down and is sent`() = tab("Static Events") {
    shown("Initial prompt").assertExists()
    shown("UserService.kt").assertExists()
    // Sends the IDE to the background first; the notification test in `ChatSessionViewModelTest`
    // expects notifications only then.
    FrontendNotifications.ActivationListener().applicationDeactivated(object : IdeFrame {})
    // Lines printed before this index are ignored by `awaitPrinted`, so earlier runs' output can't
    // satisfy it.
    val from = TestSessions.printed.size
    onNodeWithText("TaskFinished").performClick()
    // The click starts a countdown shown in the label, starting at 5.
    onNodeWithText("TaskFinished (in 5)").assertExists()
    // Advancing the virtual clock by 6 s passes the 5 counted, so the countdown ends. `waitUntil`
    // then waits for the plain label to return.
    mainClock.advanceTimeBy(6_000)
    waitUntil(timeoutMillis = 3_000) { onAllNodesWithText("TaskFinished").fetchSemanticsNodes().isNotEmpty() }
    TestSessions.awaitPrinted("[IDE] notification: Sandbox Agent finished the task", from)
  }

  @Test
  fun `event block previews the edited event and restores type and event`() {
    // Clears the persisted event type so the tab opens on its default, Markdown. Otherwise a
    // "Tool" stored by an earlier run would be restored and `pick("Markdown", ...)` would find no
    // Markdown node.
    PropertiesComponent.getInstance().setValue("A2ASandboxEventType", "")
    tab("Agent Event Block") {
      shown("Title H1").assertExists()
      pick("Markdown", "Tool")
      shown("Tool execution").assertExists()
      field("Tool execution").performTextReplacement("Run the build")
      shown("Run the build").assertExists()
      // Leaving for another tab and coming back must keep both the chosen type, Tool, and the
      // edited text.
      open("Plan")
      open("Agent Event Block")
      onNodeWithText("Tool").assertExists()
      shown("Run the build").assertExists()
    }
  }

  @Test
  fun `plan adds, deletes and resets items and the preview follows`() = tab("Plan") {
    // Worked count: the plan starts at 2 of 10 completed. Add appends an uncompleted "Item #11",
    // giving 2/11. Deleting the first item gives 1/10, so that item is a completed one. Reset
    // brings back 2/10.
    shown("2/10 completed").assertExists()
    onNodeWithText("Add").performClick()
    onNodeWithText("Item #11").assertExists()
    shown("2/11 completed").assertExists()
    onAllNodesWithText("Delete")[0].performClick()
    shown("1/10 completed").assertExists()
    onNodeWithText("Reset").performClick()
    shown("2/10 completed").assertExists()
    shown("New step").assertDoesNotExist()
  }

  @Test
  fun `collapse debug expands a panel`() = tab("Collapse Debug") {
    // No panel starts expanded. After one Expand click exactly one Expand remains and a Collapse
    // appears, which holds for two panels that each swap their button.
    onAllNodesWithText("Collapse").assertCountEquals(0)
    onAllNodesWithText("Expand")[0].performClick()
    onAllNodesWithText("Expand").assertCountEquals(1)
    onAllNodesWithText("Collapse")[0].assertExists()
  }

  @Test
  fun `action buttons overflow into More as the width shrinks`() = tab("Action Buttons") {
    onAllNodesWithContentDescription("Forward")[0].assertIsDisplayed()
    // `getBoundsInRoot` gives dp, so the tap point is built in dp and converted to px inside the
    // touch scope. It lands 13 dp right of the label's end, at its vertical centre, and the test
    // expects that tap to set the width to 120 dp.
    val label = onNodeWithText("Width: 420 dp").getBoundsInRoot()
    onRoot().performTouchInput { click(Offset((label.right + 13.dp).toPx(), (label.top + label.bottom).toPx() / 2)) }
    onNodeWithText("Width: 120 dp", substring = true).assertExists()
    onAllNodesWithContentDescription("Forward")[0].assertIsNotDisplayed()
    onAllNodesWithContentDescription("More")[0].assertIsDisplayed()
  }

  @Test
  fun `attachments show their chips`() = tab("Attachments") {
    onNodeWithText("Current").assertIsDisplayed()
    onNodeWithText("Selection").assertIsDisplayed()
  }

  /**
   * Reads a text node's colour from its layout: `GetTextLayoutResult` fills the list, and the
   * first layout's style carries the colour.
   */
  private fun SemanticsNodeInteraction.color(): Color {
    val layouts = mutableListOf<TextLayoutResult>()
    performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
    return layouts[0].layoutInput.style.color
  }

  @Test
  fun `diff view toggles editable diffs and marks a new file committed`() = tab("DiffView") {
    // One click must turn the switch off, so it starts on.
    onNodeWithText("Editable diffs").performClick()
    onNodeWithText("Editable diffs").assertIsOff()
    // NewFile2.md gives the committed colour. NewFile.txt differs before marking and matches
    // after, which requires the first "Mark as committed" button to belong to NewFile.txt. The
    // scroll brings that button into view before the click.
    val committed = shown("NewFile2.md").color()
    assertNotEquals(committed, shown("NewFile.txt").color())
    onAllNodesWithText("Mark as committed")[0].performScrollTo().performClick()
    assertEquals(committed, shown("NewFile.txt").color())
  }

  @Test
  fun `diff list changes its counts`() = tab("DiffView (List)") {
    // Worked numbers: both lists start at 20 files, each showing 5 and hiding 15 behind Expand.
    // "+" on the first gives 21 files and 16 hidden; "Remove last" on the second gives 19 and 14
    // hidden.
    onAllNodesWithText("Expand 15 files").assertCountEquals(2)
    onAllNodesWithText("+")[0].performClick()
    onNodeWithText("Changed files (21)").assertExists()
    shown("Expand 16 files").assertExists()
    onAllNodesWithText("Remove last")[1].performClick()
    onNodeWithText("New files (19)").assertExists()
    shown("Expand 14 files").assertExists()
  }

  @Test
  fun `thinking block shows the edited text`() = tab("ThinkingBlock") {
    // The edit goes into the editor, and the same text must then appear outside it.
    field("Thinking Process").performTextReplacement("Weighing two designs")
    shown("Weighing two designs").assertExists()
  }
}
