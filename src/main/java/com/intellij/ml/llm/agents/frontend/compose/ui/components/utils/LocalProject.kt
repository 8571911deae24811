package com.intellij.ml.llm.agents.frontend.compose.ui.components.utils

import androidx.compose.runtime.staticCompositionLocalOf
import com.intellij.openapi.project.Project

/**
 * CompositionLocal that provides access to the current IntelliJ Project.
 */
val LocalProject = staticCompositionLocalOf<Project?> { null }
