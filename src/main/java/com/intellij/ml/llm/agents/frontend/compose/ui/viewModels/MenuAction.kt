/*
 * A titled menu entry whose execute callback performs its action.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

class MenuAction(val title: String, val execute: () -> Unit)
