/*
 * Renders a StateFlow of text through a composable content slot, either showing each new value at
 * once or revealing it one character per typing delay. AnimatedMarkdownTextContainer feeds a
 * markdown view model's text into this and draws the visible prefix as markdown.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier

import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.markdownUrlClickHandler
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.FullFeaturedMarkdown
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

@Composable
fun AnimatedMarkdownTextContainer(
  viewModel: AgentMessageBlockViewModel.MarkdownViewModel,
  animate: Boolean = false,
  typingDelay: Duration = 2.milliseconds,
  modifier: Modifier = Modifier
) {
  AnimatedTextContainer(viewModel.text, animate, typingDelay) { visibleText ->
    FullFeaturedMarkdown(visibleText, false, modifier, markdownUrlClickHandler)
  }
}

@Composable
fun AnimatedTextContainer(
  textFlow: StateFlow<String>,
  animate: Boolean = true,
  typingDelay: Duration = 2.milliseconds,
  content: @Composable (String) -> Unit) {
  val text = textFlow.collectAsState()
  // Derived state lets recomposition react only when blankness flips, not on every text change.
  val isBlank by remember(text) { derivedStateOf { text.value.isBlank() } }

  // Blank or whitespace-only text draws nothing.
  if (isBlank) return

  var visibleText by remember { mutableStateOf("") }

  LaunchedEffect(text, animate, typingDelay) {
    if (!animate) {
      // Without animation, each collected value is shown in full immediately.
      snapshotFlow { text.value }.collect {
        visibleText = it
      }
    }
    else {
      // Reveal the text one character at a time, continuing from where the previous value stopped
      visibleText = ""
      // The index outlives each collected value, so with "Hi" then "Hi there" only " there" is
      // typed; a value no longer than i leaves visibleText as it was.
      var i = 0
      snapshotFlow { text.value }.collect { text ->
        while (i < text.length) {
          visibleText = text.take(i + 1)
          i++
          delay(typingDelay)
        }
      }
    }
  }

  content(visibleText)
}
