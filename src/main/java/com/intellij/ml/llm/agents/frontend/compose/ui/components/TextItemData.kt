package com.intellij.ml.llm.agents.frontend.compose.ui.components

// Models
internal data class TextItemData(
    val text: String,
    val onClick: (() -> Unit)? = null,
)
