/*
 * Renders a failed chat message as text in the failure colour, next to an error icon, and updates
 * the text whenever the view model's message changes.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.intellij.ml.llm.agents.frontend.compose.ui.components.TextWithIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatMessageViewModel
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text

@Composable
internal fun FailureMessageView(failureViewModel: ChatMessageViewModel.FailureMessageViewModel) {
    // collectAsState subscribes to the message flow, so each new value recomposes this view.
    val message by failureViewModel.message.collectAsState()

    TextWithIcon(
        icon = { Icon(key = AIATheme.icons.errorState, contentDescription = null) },
        textContent = { Text(message, color = AIATheme.colors.general.failureForeground) })
}
