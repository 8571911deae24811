/*
 * Builds a chat card for a test step by filling the icon, title, body and footer slots of
 * ChatMessageCard. The title shows a bold label with optional pass and fail counts. The body shows
 * the command with its action names, followed by a description. The footer shows approve and skip
 * buttons. The waiting-for-approval flag only switches the icon and its content description. Each
 * button appears whenever its callback is non-null. Null action names and a null click handler
 * fall back to an empty list and a no-op before reaching DisplayCommandWithActions.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.DisplayCommandWithActions
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.RunCommandButton
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.SkipButton
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.TextContainer
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text

/**
 * The approve and skip callbacks default to null, so their buttons are left out unless a caller
 * supplies them.
 */
@Composable
fun TestStep(
    isWaitingForApproval: Boolean,
    command: String,
    description: String,
    successfulTests: Int,
    failedTests: Int,
    actionNames: List<String>? = emptyList(),
    onActionClick: ((Int) -> Unit)? = {},
    onApproveActionClick: (() -> Unit)? = null,
    onSkipActionClick: (() -> Unit)? = null,
) {
    ChatMessageCard(
        icon = {
            Icon(
                key = if (isWaitingForApproval) AIATheme.icons.pauseState else AIATheme.icons.show,
                contentDescription = if (isWaitingForApproval) "Waiting for approval" else "Tests",
            )
        },
        titleContent = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Tests",
                    fontWeight = FontWeight.Bold,
                    fontFamily = AIATheme.fonts.textFont,
                )
                // Counts show only once any test has passed or failed. With 0 and 0, only the
                // title appears, but 3 and 0 shows both 3✓ and 0✗.
                if (successfulTests > 0 || failedTests > 0) {
                    Text(
                        text = "${successfulTests}✓",
                        color = AIATheme.colors.general.testSuccess,
                    )
                    Text(
                        text = "${failedTests}✗",
                        color = AIATheme.colors.general.testFail,
                    )
                }
            }
        },
        bodyContent = {
            DisplayCommandWithActions(command, actionNames = actionNames ?: emptyList(), onActionPerformed = onActionClick ?: {})
            TextContainer(text = description)
        },
        footerContent = {
            onApproveActionClick?.let { RunCommandButton(onClick = onApproveActionClick) }
            onSkipActionClick?.let { SkipButton(onClick = onSkipActionClick) }
        },
    )
}
