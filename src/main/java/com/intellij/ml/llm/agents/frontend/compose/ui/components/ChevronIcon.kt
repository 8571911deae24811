/*
 * Draws a right-pointing chevron that turns to show whether something is expanded or collapsed.
 * Its description text comes from the frontend message bundle and switches between the collapse
 * and expand messages by state.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate

import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle

import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.component.Icon

@Composable
fun ChevronIcon(isExpanded: Boolean) {
  // Animates between 0 and 90 degrees whenever isExpanded changes, so the chevron turns smoothly
  // to point down when expanded.
  val rotation by animateFloatAsState(targetValue = if (isExpanded) 90f else 0f)
  // The tint follows LocalContentColor, so the icon takes the color of the content around it.
  Icon(
    AIATheme.icons.chevronRightIcon,
    if (isExpanded) AIAAgentsFrontendBundle.message("aia.agents.collapsible.panel.collapse")
    else AIAAgentsFrontendBundle.message("aia.agents.collapsible.panel.expand"),
    Modifier.rotate(rotation),
    tint = LocalContentColor.current
  )
}
