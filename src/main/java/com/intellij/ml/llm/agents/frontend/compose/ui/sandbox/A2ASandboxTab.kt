/*
 * Holds a tab title and a composable that renders the tab's content for a given project.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.runtime.Composable
import com.intellij.openapi.project.Project

data class A2ASandboxTab(val title: String, val content: @Composable (Project) -> Unit)
