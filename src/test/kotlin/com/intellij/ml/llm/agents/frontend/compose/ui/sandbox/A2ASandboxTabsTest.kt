package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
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
import com.intellij.ml.llm.agents.frontend.compose.ui.theming.ProvideAIAssistantDefaults
import com.intellij.openapi.project.Project
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import org.jetbrains.jewel.ui.theme.ProvideJewelTheme
import org.junit.jupiter.api.Test

@OptIn(ExperimentalTestApi::class)
class A2ASandboxTabsTest {
  private fun sandbox(content: @Composable () -> Unit, check: ComposeUiTest.() -> Unit) = runComposeUiTest {
    setContent { ProvideJewelTheme { ProvideAIAssistantDefaults(content) } }
    check()
  }

  /** A shown text that is not an editor's own. */
  private fun ComposeUiTest.shown(text: String) = onNode(hasText(text, substring = true) and !hasSetTextAction())

  private fun ComposeUiTest.field(text: String) = onNode(hasText(text, substring = true) and hasSetTextAction())

  private fun ComposeUiTest.pick(current: String, item: String) {
    onNodeWithText(current).performClick()
    onNodeWithText(item).performClick()
  }

  @Test
  fun `static events show the canned chat and a notification counts down and is sent`() = sandbox({ A2ASandbox(Project("p")) }) {
    shown("Initial prompt").assertExists()
    shown("UserService.kt").assertExists()
    onNodeWithText("TaskFinished").performClick()
    onNodeWithText("TaskFinished (in 5)").assertExists()
    mainClock.advanceTimeBy(6_000)
    waitUntil(timeoutMillis = 3_000) { onAllNodesWithText("TaskFinished").fetchSemanticsNodes().isNotEmpty() }
  }

  @Test
  fun `event block previews the edited event and restores type and event`() {
    PropertiesComponent.getInstance().setValue("A2ASandboxEventType", "")
    var open by mutableStateOf(true)
    sandbox({ if (open) A2ASandboxEventBlockViewWithPreview() }) {
      shown("Title H1").assertExists()
      pick("Markdown", "Tool")
      shown("Tool execution").assertExists()
      field("Tool execution").performTextReplacement("Run the build")
      shown("Run the build").assertExists()
      open = false
      waitForIdle()
      open = true
      onNodeWithText("Tool").assertExists()
      shown("Run the build").assertExists()
    }
  }

  @Test
  fun `plan adds, deletes and resets items and the preview follows`() = sandbox({ A2ASandboxPlan() }) {
    val buttons = onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))
    shown("2/10 completed").assertExists()
    buttons[0].performClick()
    onNodeWithText("Item #11").assertExists()
    shown("2/11 completed").assertExists()
    buttons[1].performClick()
    shown("1/10 completed").assertExists()
    buttons[12].performClick()
    shown("2/10 completed").assertExists()
    shown("New step").assertDoesNotExist()
  }

  @Test
  fun `collapse debug expands a panel`() = sandbox({ A2ACollapseSandbox() }) {
    onAllNodesWithText("Collapse").assertCountEquals(0)
    onAllNodesWithText("Expand")[0].performClick()
    onAllNodesWithText("Expand").assertCountEquals(1)
    onAllNodesWithText("Collapse")[0].assertExists()
  }

  @Test
  fun `action buttons overflow into More as the width shrinks`() = sandbox({ A2ASandboxActionButtons() }) {
    onAllNodesWithContentDescription("Forward")[0].assertIsDisplayed()
    val label = onNodeWithText("Width: 420 dp").getBoundsInRoot()
    onRoot().performTouchInput { click(Offset((label.right + 13.dp).toPx(), (label.top + label.bottom).toPx() / 2)) }
    onNodeWithText("Width: 120 dp", substring = true).assertExists()
    onAllNodesWithContentDescription("Forward")[0].assertIsNotDisplayed()
    onAllNodesWithContentDescription("More")[0].assertIsDisplayed()
  }

  @Test
  fun `attachments show their chips`() = sandbox({ A2ASandboxAttachments() }) {
    onNodeWithText("Current").assertIsDisplayed()
    onNodeWithText("Selection").assertIsDisplayed()
  }

  private fun SemanticsNodeInteraction.color(): Color {
    val layouts = mutableListOf<TextLayoutResult>()
    performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
    return layouts[0].layoutInput.style.color
  }

  @Test
  fun `diff view toggles editable diffs and marks a new file committed`() = sandbox({ A2ASandboxDiffView() }) {
    onNodeWithText("Editable diffs").performClick()
    onNodeWithText("Editable diffs").assertIsOff()
    val committed = shown("NewFile2.md").color()
    assertNotEquals(committed, shown("NewFile.txt").color())
    onAllNodesWithText("Mark as committed")[0].performScrollTo().performClick()
    assertEquals(committed, shown("NewFile.txt").color())
  }

  @Test
  fun `diff list changes its counts`() = sandbox({ A2ASandboxResultView() }) {
    onAllNodesWithText("Expand 15 files").assertCountEquals(2)
    onAllNodesWithText("+")[0].performClick()
    onNodeWithText("Changed files (21)").assertExists()
    shown("Expand 16 files").assertExists()
    onAllNodesWithText("Remove last")[1].performClick()
    onNodeWithText("New files (19)").assertExists()
    shown("Expand 14 files").assertExists()
  }

  @Test
  fun `thinking block shows the edited text`() = sandbox({ ThinkingBlockSandboxView() }) {
    field("Thinking Process").performTextReplacement("Weighing two designs")
    shown("Weighing two designs").assertExists()
  }
}
