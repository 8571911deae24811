package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.runtime.Composable
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import org.jetbrains.jewel.ui.component.Icon

object `ComposableSingletons$FailureMessageViewKt` {
    /**
     * Error icon with a null content description, so it is decorative only.
     */
    internal val `lambda$1383888520`: @Composable () -> Unit = {
        Icon(key = AIATheme.icons.errorState, contentDescription = null)
    }
}
