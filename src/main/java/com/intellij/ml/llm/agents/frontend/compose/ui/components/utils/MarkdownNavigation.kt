package com.intellij.ml.llm.agents.frontend.compose.ui.components.utils

import com.intellij.openapi.diagnostic.Logger

/**
 * Holds the logger used for markdown navigation.
 */
private object MarkdownNavigation {
    /**
     * Created once, on first access to the object.
     */
    val logger = Logger.getInstance(MarkdownNavigation::class.java)
}
