/*
 * Empty object whose Java class PathIconKey gets in order to locate icon resources.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.icons

object StandaloneIcons
