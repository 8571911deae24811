/*
 * Lets composables draw a progress indicator whose implementation is chosen through a composition
 * local instead of a fixed call. ProgressIndicator reads LocalProgressIndicator and invokes
 * whatever lambda it currently holds, which is the Jewel circular indicator by default.
 * ProvideProgressIndicator installs the spinner-based indicator for its subtree when the agent id
 * matches the Junie constant. All indicator lambdas share one three-argument signature so they can
 * be swapped in the local.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineDispatcher
import org.jetbrains.jewel.ui.component.CircularProgressIndicator
import org.jetbrains.jewel.ui.component.styling.CircularProgressStyle
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import com.intellij.ml.llm.chat.shared.ChatSessionAgentId
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.Dispatchers
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.theme.circularProgressStyle

/**
 * Passes modifier, style and dispatcher straight through to Jewel's indicator; this is the default
 * value of LocalProgressIndicator.
 */
internal val jewelProgressIndicator:
        @Composable (Modifier, CircularProgressStyle, CoroutineDispatcher) -> Unit =
    { modifier, style, loadingDispatcher ->
        CircularProgressIndicator(modifier, style, loadingDispatcher)
    }

/**
 * Discards all three arguments, so the spinner uses its own defaults whatever modifier or style
 * the caller supplies.
 */
internal val junieProgressIndicator:
        @Composable (Modifier, CircularProgressStyle, CoroutineDispatcher) -> Unit =
    { _, _, _ ->
        JunieCircularProgressIndicator()
    }

/**
 * Matched case-insensitively, so an agent id of "junie" or "JUNIE" also selects the spinner.
 */
private const val JUNIE_AGENT_ID = "Junie"

private val LOG = Logger.getInstance("AIA.ProgressIndicatorProvider")

/**
 * Default app progress indicator — Jewel's standard CircularProgressIndicator wrapper.
 */
private val DefaultProgressIndicator: @Composable (Modifier, CircularProgressStyle, CoroutineDispatcher) -> Unit =
  { modifier, style, loadingDispatcher ->
    CircularProgressIndicator(
      modifier = modifier,
      style = style,
      loadingDispatcher = loadingDispatcher
    )
  }

/**
 * Junie progress indicator — rendered as a plain text label.
 */
private val JunieProgressIndicator: @Composable (Modifier, CircularProgressStyle, CoroutineDispatcher) -> Unit =
  { modifier, _, _ ->
    Text(
      text = "Thinking…",
      modifier = modifier
    )
  }

/**
 * Current progress indicator used by the application. Defaults to Jewel's [CircularProgressIndicator].
 */
val LocalProgressIndicator =
  compositionLocalOf { jewelProgressIndicator }

/**
 * Draws whatever indicator the nearest provider installed; without an enclosing Junie provider,
 * this is Jewel's indicator.
 */
@Composable
fun ProgressIndicator(
  modifier: Modifier = Modifier,
  style: CircularProgressStyle = JewelTheme.circularProgressStyle,
  loadingDispatcher: CoroutineDispatcher = Dispatchers.Default
) {
  LocalProgressIndicator.current(modifier, style, loadingDispatcher)
}

/**
 * Provides Junie's progress indicator to the given Compose subtree when the active agent is Junie;
 * otherwise leaves the current indicator unchanged.
 */
@Composable
fun ProvideProgressIndicator(
  agentId: ChatSessionAgentId?,
  content: @Composable () -> Unit
) {
  // A null agentId gives a null id, and comparing null with the non-null constant returns false,
  // so a missing agent counts as not Junie.
  val isJunie = agentId?.id.equals(JUNIE_AGENT_ID, ignoreCase = true)
  LOG.debug("[DEBUG_LOG] ProvideProgressIndicator agentId=$agentId isJunie=$isJunie")
  if (isJunie) {
    CompositionLocalProvider(
      LocalProgressIndicator provides junieProgressIndicator
    ) {
      content()
    }
  } else {
    // No provider is added here, so content sees whatever indicator an outer scope supplied, not
    // necessarily the Jewel default.
    content()
  }
}
