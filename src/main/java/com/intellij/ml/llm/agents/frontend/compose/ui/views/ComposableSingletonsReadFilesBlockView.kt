package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.runtime.Composable
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.icons.AllIconsKeys

object `ComposableSingletons$ReadFilesBlockViewKt` {
    /**
     * Show icon with no content description, so it is purely decorative.
     */
    internal val `lambda$-459052341`: @Composable () -> Unit = {
        Icon(key = AllIconsKeys.General.Show, contentDescription = null)
    }
}
