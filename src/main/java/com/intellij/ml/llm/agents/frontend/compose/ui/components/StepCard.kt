/*
 * Stacks a step's optional header, body and footer with the panel gap between them. StepCard adds
 * the card look around that stack.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A step's header, body and footer, one under the other; slots left null take no space. It draws no card:
 * callers give the card style through [modifier].
 */
@Composable
fun StepCardContent(
  header: (@Composable () -> Unit)? = null,
  body: (@Composable () -> Unit)? = null,
  footer: (@Composable () -> Unit)? = null,
  modifier: Modifier = Modifier,
) {
  // Because spacedBy adds gaps only between children that are present, a missing slot leaves no
  // extra gap.
  Column(modifier, verticalArrangement = Arrangement.spacedBy(stepPanelGap())) {
    header?.invoke()
    body?.invoke()
    footer?.invoke()
  }
}

/**
 * [StepCardContent] in the step card style.
 */
@Composable
fun StepCard(
  header: (@Composable () -> Unit)? = null,
  body: (@Composable () -> Unit)? = null,
  footer: (@Composable () -> Unit)? = null,
  modifier: Modifier = Modifier,
) {
  // The card style is added after the caller's modifier, so the caller's size and placement wrap
  // the card.
  StepCardContent(header, body, footer, modifier.stepCardStyleWithPadding())
}
