package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.runtime.Composable
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text

object `ComposableSingletons$PlanStepKt` {
    /**
     * Plan icon and label. The pair at 56 and 60 repeats this content exactly as a separate value.
     */
    internal val `lambda$-817598790`: @Composable () -> Unit = {
        Icon(key = AIATheme.icons.planStepIcon, contentDescription = "Plan")
    }

    internal val `lambda$-1109984615`: @Composable () -> Unit = {
        Text(text = "Plan", fontFamily = AIATheme.fonts.textFont)
    }

    /**
     * Same content as the pair at 48 and 52.
     */
    internal val `lambda$-593189443`: @Composable () -> Unit = {
        Icon(key = AIATheme.icons.planStepIcon, contentDescription = "Plan")
    }

    internal val `lambda$1763238556`: @Composable () -> Unit = {
        Text(text = "Plan", fontFamily = AIATheme.fonts.textFont)
    }
}
