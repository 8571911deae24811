/*
 * Lays out an optional icon beside text content in a row, 6 dp apart; TextWithIconCenter only
 * forwards to TextWithIcon with Center, and both children share one vertical-alignment modifier
 * picked from the enum.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.unit.dp

@Composable
fun TextWithIconCenter(
  icon: @Composable (() -> Unit)?,
  textContent: @Composable () -> Unit,
  modifier: Modifier = Modifier,
) {
  TextWithIcon(icon, textContent, modifier, TextWithIconVerticalAlignment.Center)
}

@Composable
fun TextWithIcon(
  icon: @Composable (() -> Unit)?,
  textContent: @Composable () -> Unit,
  modifier: Modifier = Modifier,
  verticalAlignment: TextWithIconVerticalAlignment = TextWithIconVerticalAlignment.Baseline,
) {
  Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.spacedBy(6.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Shadows the outer modifier, which stays on the Row; this one goes on each child Box so icon
    // and text align the same way.
    val modifier = when (verticalAlignment) {
      TextWithIconVerticalAlignment.Baseline -> Modifier.alignBy(FirstBaseline)
      TextWithIconVerticalAlignment.Center -> Modifier.align(Alignment.CenterVertically)
    }
    // A null icon leaves only the text Box, so no 6 dp gap is added.
    if (icon != null)
      Box(modifier = modifier) {
        icon()
      }
    Box(modifier = modifier) {
      textContent()
    }
  }
}
