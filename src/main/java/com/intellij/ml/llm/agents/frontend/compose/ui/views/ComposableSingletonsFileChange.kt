package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * A single empty row lambda, created once and reused wherever empty content is needed.
 */
object `ComposableSingletons$FileChangeKt` {
    // Row content that renders nothing.
    internal val `lambda$314515134`: @Composable RowScope.() -> Unit = {
    }
}
