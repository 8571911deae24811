/*
 * Holds a titled action whose icon is resolved during composition and whose execute callback runs
 * it.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import androidx.compose.runtime.Composable

import org.jetbrains.jewel.ui.icon.IconKey

class ActionWithIcon(
  val title: String,
  val getIcon: @Composable () -> IconKey,
  val execute: () -> Unit,
)
