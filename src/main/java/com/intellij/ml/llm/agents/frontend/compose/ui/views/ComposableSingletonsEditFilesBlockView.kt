package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.IconButtonState
import org.jetbrains.jewel.ui.icons.AllIconsKeys

object `ComposableSingletons$EditFilesBlockViewKt` {
    /**
     * Icon button content that shows the diff icon. The button state is ignored, so the icon looks
     * the same in every state.
     */
    internal val `lambda$-952614250`: @Composable BoxScope.(IconButtonState) -> Unit = { iconButtonState: IconButtonState ->
        Icon(key = AllIconsKeys.Actions.Diff, contentDescription = AIAAgentsFrontendBundle.message("aia.agents.file.change.show.diff.description"))
    }
}
