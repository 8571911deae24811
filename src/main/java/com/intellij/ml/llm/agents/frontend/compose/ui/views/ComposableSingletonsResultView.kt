package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StyledTextArea
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import org.jetbrains.jewel.ui.component.Icon

object `ComposableSingletons$ResultViewKt` {
    /**
     * The close icon and the cancelled message both use statusIndicatorColor, so they render in
     * one tint.
     */
    internal val `lambda$1921993962`: @Composable () -> Unit = {
        Icon(key = AIATheme.icons.closeIcon, contentDescription = null, tint = AIATheme.colors.steps.statusIndicatorColor)
    }

    /**
     * The text comes from the message bundle, so it is localized.
     */
    internal val `lambda$-253922359`: @Composable () -> Unit = {
        StyledTextArea(AIAAgentsFrontendBundle.message("aia.agents.result.cancelled.by.user"), AIATheme.colors.steps.statusIndicatorColor)
    }

    /**
     * Done and result icons are pinned to 16 dp. The other icons here keep their default size.
     */
    internal val `lambda$2132032041`: @Composable () -> Unit = {
        Icon(key = AIATheme.icons.doneState, contentDescription = null, modifier = Modifier.size(16.dp))
    }

    internal val `lambda$1076302527`: @Composable () -> Unit = {
        Icon(key = AIATheme.icons.resultState, contentDescription = null, modifier = Modifier.size(16.dp))
    }
}
