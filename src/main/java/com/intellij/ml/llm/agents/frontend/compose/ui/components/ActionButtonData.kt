/*
 * Groups an icon key, label text and a no-argument click callback into one value.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import org.jetbrains.jewel.ui.icon.IconKey

data class ActionButtonData(
    val icon: IconKey,
    val text: String,
    val onClick: () -> Unit,
)
