/*
 * Renders a test step as a card with a header, the test name plus optional details in the body,
 * and a status footer. The view-model overload collects the action flows into state and hands
 * plain values to the flow-based overload. That overload collects status and details itself and
 * dims the title, icon and text when the step is rejected or canceled. The footer wraps a private
 * indicator in the approval block. For a completed, failed run that has an extended result, the
 * indicator shows a passed/failed/skipped summary built from bundle messages; otherwise it shows a
 * localized status name and icon.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.graphics.Color
import com.intellij.ml.llm.agents.frontend.compose.ui.components.ApprovalStatusBlock
import com.intellij.ml.llm.agents.frontend.compose.ui.components.FooterStyledText
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StatusIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StepCard
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StyledMarkdownText
import com.intellij.ml.llm.agents.frontend.compose.ui.components.TextTitleHeaderView
import com.intellij.ml.llm.agents.frontend.compose.ui.components.TextWithIconCenter
import com.intellij.ml.llm.agents.frontend.compose.ui.components.stepPanelGap
import com.intellij.ml.llm.agents.frontend.compose.ui.components.toPresentableString
import com.intellij.ml.llm.agents.frontend.compose.ui.components.toStatusIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ActionWithIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.InputRequestOptions
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.MenuAction
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import com.intellij.ml.llm.aui.events.api.StepStatus
import com.intellij.ml.llm.aui.events.api.TestResult
import com.intellij.ml.llm.aui.events.api.TestResultEx
import kotlinx.coroutines.flow.StateFlow
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.icon.IconKey

@Composable
fun TestBlockView(test: AgentMessageBlockViewModel.TestViewModel) {
    // Collecting here means a change to the approval, cancel or menu actions recomposes this
    // wrapper, while the result, status, details and extended-result flows are passed on
    // uncollected for the inner composables to observe.
    val approvalActionsState = test.approvalActions().collectAsState()
    val cancelActionState = test.cancelAction().collectAsState()
    val menuActionState = test.menuActions().collectAsState()
    TestBlockView(
        test.name,
        test.result,
        test.status,
        test.details,
        approvalActionsState.value,
        cancelActionState.value,
        menuActionState.value,
        test.testResultEx
    )
}

@Composable
fun TestBlockView(
    name: String,
    resultFlow: StateFlow<TestResult?>,
    statusFlow: StateFlow<StepStatus>,
    detailsFlow: StateFlow<String?>,
    approval: InputRequestOptions?,
    cancelAction: ActionWithIcon?,
    menuItems: Collection<MenuAction> = emptyList(),
    resultExFlow: StateFlow<TestResultEx?>,
    iconKey: IconKey? = AIATheme.icons.testIcon
) {
    val status = statusFlow.collectAsState()
    val details = detailsFlow.collectAsState()
    // Only REJECTED and CANCELED get the inactive foreground; Color.Unspecified lets the header
    // and text components fall back to their own default colors.
    val rejectedColor = if (status.value == StepStatus.REJECTED || status.value == StepStatus.CANCELED)
        AIATheme.colors.general.inactiveForeground else Color.Unspecified
    StepCard(
        header = {
            TextTitleHeaderView(
                title = AIAAgentsFrontendBundle.message("aia.agents.test.title.text"),
                approval = approval,
                menuItems = menuItems,
                statusFlow = statusFlow,
                titleColor = rejectedColor,
                iconColor = rejectedColor,
                iconKey = iconKey
            )
        },
        body = {
            Column(verticalArrangement = Arrangement.spacedBy(stepPanelGap())) {
                StyledMarkdownText(name, rejectedColor)
                // Null or empty details add no second block, so the column then holds just the
                // name.
                details.value?.takeIf { it.isNotEmpty() }?.let { StyledMarkdownText(text = it, primaryColor = rejectedColor) }
            }
        },
        footer = {
            ApprovalStatusBlock(approval, statusFlow) {
                TestStatusIndicator(
                    statusFlow,
                    resultFlow,
                    resultExFlow,
                    cancelAction = cancelAction
                )
            }
        }
    )
}

@Composable
private fun TestStatusIndicator(
    statusFlow: StateFlow<StepStatus>,
    resultFlow: StateFlow<TestResult?>,
    resultExFlow: StateFlow<TestResultEx?>,
    color: Color = AIATheme.colors.steps.statusIndicatorColor,
    cancelAction: ActionWithIcon? = null
) {
    val status = statusFlow.collectAsState()
    val result = resultFlow.collectAsState()
    val testRunSummary = resultExFlow.collectAsState()

    // The summary is attempted only when all three hold: an extended result exists, the step is
    // COMPLETED and the result is FAILURE. Any other combination falls through to the generic
    // indicator below.
    if (testRunSummary.value != null
        && status.value == StepStatus.COMPLETED
        && result.value == TestResult.FAILURE
    ) {
        // The builder returns null when every count message is blank, which sends control to the
        // generic indicator in the else branch.
        val description = testRunSummary.value?.let { buildTestsStatusSummaryText(it) }
        if (description != null) {
            TextWithIconCenter(
                icon = { Icon(key = AIATheme.icons.testFailedIcon, contentDescription = description) },
                textContent = {
                    FooterStyledText(
                        text = description,
                        color = color
                    )
                }
            )
        } else {
            // Here status is COMPLETED, so the IN_PROGRESS check never passes and no cancel action
            // is offered.
            StatusIndicator(
                text = testStepStatusName(status.value, result.value),
                icon = { testStepStatusIcon(status.value, result.value, color) },
                color = color,
                cancelAction = if (status.value == StepStatus.IN_PROGRESS) cancelAction else null,
            )
        }
    } else {
        // A cancel button appears only while the step is IN_PROGRESS; in every other state it is
        // suppressed even if an action was supplied.
        StatusIndicator(
            text = testStepStatusName(status.value, result.value),
            icon = { testStepStatusIcon(status.value, result.value, color) },
            color = color,
            cancelAction = if (status.value == StepStatus.IN_PROGRESS) cancelAction else null,
        )
    }
}

/**
 * The count is passed as the message argument. A blank localized result becomes null, so
 * listOfNotNull drops that category from the summary.
 */
private fun testCountMessageOrNull(count: Int, key: String) =
    AIAAgentsFrontendBundle.message(key, count).ifBlank { null }

private fun buildTestsStatusSummaryText(testRunSummary: TestResultEx): String? {
    // The order is fixed as passed, failed, skipped, and that order is kept when the parts are
    // combined.
    val statuses = listOfNotNull(
        testCountMessageOrNull(testRunSummary.passed, "aia.agents.tests.status.summary.passed"),
        testCountMessageOrNull(testRunSummary.failed, "aia.agents.tests.status.summary.failed"),
        testCountMessageOrNull(testRunSummary.skipped, "aia.agents.tests.status.summary.skipped")
    )

    // Parts are joined pairwise with the same two-argument pattern. For passed, failed and skipped
    // this yields multiple(multiple(passed, failed), skipped). The else branch only ever sees a
    // size of three, since at most three messages are built.
    return when (statuses.size) {
        0 -> null
        1 -> statuses.first() // No need to combine if only one message is present
        2 -> AIAAgentsFrontendBundle.message(
            "aia.agents.tests.status.summary.multiple",
            statuses.first(), statuses.last()
        )

        else -> AIAAgentsFrontendBundle.message(
            "aia.agents.tests.status.summary.multiple",
            AIAAgentsFrontendBundle.message(
                "aia.agents.tests.status.summary.multiple",
                statuses[0], statuses[1]
            ),
            statuses[2]
        )
    }

}

/**
 * Only IN_PROGRESS and COMPLETED get test-specific wording. COMPLETED with FAILURE reads as
 * failed; any other result, including null, reads as completed. Every remaining status uses its
 * generic presentable string.
 */
private fun testStepStatusName(status: StepStatus, result: TestResult?): String =
    when (status) {
        StepStatus.IN_PROGRESS -> AIAAgentsFrontendBundle.message("aia.agents.tests.status.in.progress")
        StepStatus.COMPLETED -> if (result == TestResult.FAILURE) AIAAgentsFrontendBundle.message("aia.agents.tests.status.failed")
        else AIAAgentsFrontendBundle.message("aia.agents.tests.status.completed")

        else -> status.toPresentableString()
    }

@Composable
private fun testStepStatusIcon(status: StepStatus, result: TestResult?, color: Color) {
    // A close icon, tinted with the footer color, marks a completed failed test. Every other
    // status and result pair uses the status's own icon with the same color.
    if (status != StepStatus.COMPLETED || result != TestResult.FAILURE)
        status.toStatusIcon(color)
    else
        Icon(AIATheme.icons.closeIcon, null, tint = color)
}
