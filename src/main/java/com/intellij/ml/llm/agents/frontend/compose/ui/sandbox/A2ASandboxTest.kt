/*
 * Builds an interactive preview screen for the test block: the left pane edits a set of remembered
 * state values and the right pane renders TestBlockView from them. Each control's callback writes
 * one state variable, which triggers recomposition, and the right pane then rebuilds its arguments
 * from the current values. Checkboxes decide whether the approval options, cancel action and menu
 * actions are built at all. The combo box decides whether a TestResultEx summary is passed or
 * null.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.compose.model.ActionIconKey
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ActionWithIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.InputRequestOption
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.InputRequestOptionType
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.InputRequestOptions
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.MenuAction
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.getIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.views.TestBlockView
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import com.intellij.ml.llm.aui.events.api.StepStatus
import com.intellij.ml.llm.aui.events.api.TestResult
import com.intellij.ml.llm.aui.events.api.TestResultEx

import kotlinx.coroutines.flow.MutableStateFlow

import org.jetbrains.jewel.ui.component.CheckboxRow
import org.jetbrains.jewel.ui.component.HorizontalSplitLayout
import org.jetbrains.jewel.ui.component.ListComboBox
import org.jetbrains.jewel.ui.component.Text

/**
 * ### A2A Test Sandbox component
 *
 * Controls for the test block state on the left and a live preview of the test block on the right.
 */
@Composable
fun A2ASandboxTestBlock() {
    // Defaults seen on first composition; remember keeps every edited value across recompositions
    // but not when this composable leaves the composition.
    var testName by remember { mutableStateOf("Run Unit Tests") }
    var details by remember { mutableStateOf("Test run details go here\u2026") }
    var status by remember { mutableStateOf(StepStatus.IN_PROGRESS) }
    var result by remember { mutableStateOf(TestResult.SUCCESS) }
    var includeApproval by remember { mutableStateOf(false) }
    var includeCancelAction by remember { mutableStateOf(false) }
    var includeSummary by remember { mutableStateOf(false) }
    // The counts start at 0 and are not reset when the summary is hidden, so switching it back on
    // restores the last entered numbers.
    var passedCount by remember { mutableStateOf(0) }
    var failedCount by remember { mutableStateOf(0) }
    var skippedCount by remember { mutableStateOf(0) }
    var enableMenuItems by remember { mutableStateOf(false) }

    // The min widths at the end keep either pane from being dragged narrower than 240 dp on the
    // left or 320 dp on the right.
    HorizontalSplitLayout(
            first = {
                Column(
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Each keystroke replaces testName, so the preview title follows the field on
                    // the next recomposition.
                    SandboxLabeledTextArea(
                        "Test name",
                        testName,
                        TextFieldLineLimits.SingleLine,
                        { testName = it },
                        Modifier.fillMaxWidth().padding(bottom = 8.dp),
                    )
                    // Toggling this switches options below between a two-option list and null.
                    CheckboxRow(
                        "Require execution approval",
                        includeApproval,
                        { checked -> includeApproval = checked },
                        modifier = Modifier.padding(bottom = 8.dp),
                    )
                    // Controls whether cancelAction is built or left null.
                    CheckboxRow(
                        "Include cancel action",
                        includeCancelAction,
                        { checked -> includeCancelAction = checked },
                        modifier = Modifier.padding(bottom = 12.dp),
                    )
                    // Controls whether two menu actions or an empty list reach the preview.
                    CheckboxRow(
                        "Enable menu actions",
                        enableMenuItems,
                        { checked -> enableMenuItems = checked },
                        modifier = Modifier.padding(bottom = 12.dp),
                    )
                    // Offering StepStatus.entries and TestResult.entries lists every enum
                    // constant, so any status and result combination can be previewed.
                    LabeledSandboxDropdown("Step status", StepStatus.entries, status, { status = it })
                    LabeledSandboxDropdown("Test result", TestResult.entries, result, { result = it })
                    // Multi-line field at least four lines high; its text is turned into null for
                    // the preview when blank.
                    SandboxLabeledTextArea(
                        "Details",
                        details,
                        TextFieldLineLimits.MultiLine(minHeightInLines = 4),
                        { details = it },
                    )

                    Column(modifier = Modifier.padding(top = 12.dp)) {
                        Text("Test run summary")
                        // Index 1 ("Present") turns the summary on
                        ListComboBox(
                            listOf("None", "Present"),
                            if (includeSummary) 1 else 0,
                            { includeSummary = it == 1 },
                        )
                        // The count fields are composed only while the summary is present, so they
                        // disappear when "None" is chosen.
                        if (includeSummary) {
                            // Input that is not a valid Int becomes 0. For example, "12a", an
                            // empty field, or "99999999999" (beyond Int range) all store 0, while
                            // "-3" parses and is kept as -3.
                            SandboxLabeledTextArea(
                                "Passed count",
                                passedCount.toString(),
                                TextFieldLineLimits.SingleLine,
                                { passedCount = it.toIntOrNull() ?: 0 },
                                Modifier.fillMaxWidth().padding(top = 8.dp),
                            )
                            SandboxLabeledTextArea(
                                "Failed count",
                                failedCount.toString(),
                                TextFieldLineLimits.SingleLine,
                                { failedCount = it.toIntOrNull() ?: 0 },
                                Modifier.fillMaxWidth().padding(top = 8.dp),
                            )
                            SandboxLabeledTextArea(
                                "Skipped count",
                                skippedCount.toString(),
                                TextFieldLineLimits.SingleLine,
                                { skippedCount = it.toIntOrNull() ?: 0 },
                                Modifier.fillMaxWidth().padding(top = 8.dp),
                            )
                        }
                    }
                }
            },
            second = {
                Column(modifier = Modifier.padding(10.dp)) {
                    // With approval on, the preview gets a YES and a NO option whose texts come
                    // from the resource bundle and whose click handlers are empty lambdas, so
                    // pressing them changes nothing here.
                    val options =
                        if (includeApproval) {
                            InputRequestOptions(
                                listOf(
                                    InputRequestOption(
                                        AIAAgentsFrontendBundle.message("aia.agents.read.file.allow.button.text"),
                                        InputRequestOptionType.YES,
                                        {},
                                    ),
                                    InputRequestOption(
                                        AIAAgentsFrontendBundle.message("aia.agents.read.file.reject.button.text"),
                                        InputRequestOptionType.NO,
                                        {},
                                    ),
                                )
                            )
                        } else null
                    // The icon is passed as a reference to getIcon bound to ActionIconKey.STOP
                    // rather than as a loaded icon, and the click handler does nothing.
                    val cancelAction =
                        if (includeCancelAction) {
                            ActionWithIcon(
                                AIAAgentsFrontendBundle.message("aia.agents.cancel.button.text"),
                                ActionIconKey.STOP::getIcon,
                                {},
                            )
                        } else null
                    // Off yields an empty list rather than null, because the preview receives a
                    // List of MenuAction.
                    val menuActions =
                        if (enableMenuItems) {
                            listOf(MenuAction("Test", {}), MenuAction("Test2", {}))
                        } else emptyList()

                    // Each recomposition wraps the current values in new MutableStateFlow
                    // instances, so the preview always starts from the latest sandbox state. The
                    // flows are never updated after creation. Blank details become null, for
                    // example "   " passes null. The summary flow holds TestResultEx(passed,
                    // failed, skipped) only while the summary is present; with counts 5, 1 and 0
                    // it carries TestResultEx(5, 1, 0), and otherwise it holds null.
                    TestBlockView(
                        testName,
                        MutableStateFlow(result),
                        MutableStateFlow(status),
                        MutableStateFlow(details.ifBlank { null }),
                        options,
                        cancelAction,
                        menuActions,
                        MutableStateFlow(
                            if (includeSummary) TestResultEx(passedCount, failedCount, skippedCount) else null
                        ),
                    )
                }
            },
            firstPaneMinWidth = 240.dp,
            secondPaneMinWidth = 320.dp,
    )
}
