package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * A shared no-op content, so every use passes this one lambda instance.
 */
internal val AIADropdownBoxContent: @Composable BoxScope.() -> Unit = { }
