/*
 * Defines a themed text button and two preset buttons. A single interaction source feeds both
 * hover and press tracking and the click handling, so the background follows the pointer: pressed
 * colour first, then hovered, then the resting colour, each chosen by whether the button is
 * primary. When disabled, the whole button is drawn at half opacity and neither hover nor clicks
 * are tracked.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.background
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.hovered
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.pressed
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.text
import org.jetbrains.jewel.ui.component.Text

/**
 * A text button in the AIA button colours; a disabled one is faded and ignores clicks.
 */
@Composable
fun Button(
  text: String,
  modifier: Modifier = Modifier,
  primary: Boolean = false,
  enabled: Boolean = true,
  onClick: () -> Unit,
) {
  val colors = AIATheme.colors.button
  // Remembered so the hover and press state survives recomposition.
  val interactionSource = remember { MutableInteractionSource() }
  val hovered by interactionSource.collectIsHoveredAsState()
  val pressed by interactionSource.collectIsPressedAsState()
  // Pressed is checked first, so a button both hovered and pressed shows the pressed colour.
  val background = when {
    pressed -> colors.pressed(primary)
    hovered -> colors.hovered(primary)
    else -> colors.background(primary)
  }
  // The modifier order matters. Alpha fades the background and text together. The background is
  // drawn before the padding, so it fills the padded area. The null indication leaves the colour
  // change as the only press feedback.
  Box(
    modifier
      .alpha(if (enabled) 1f else 0.5f)
      .background(background, RoundedCornerShape(AIATheme.metrics.roundCornerSize))
      .hoverable(interactionSource, enabled)
      .clickable(interactionSource, null, enabled, onClick = onClick)
      .padding(horizontal = 12.dp, vertical = 4.dp)
  ) {
    // Text colour depends only on primary, not on hover or press.
    Text(text, color = colors.text(primary))
  }
}

/**
 * The primary style marks Run as the main action beside Skip.
 */
@Composable
fun RunCommandButton(onClick: () -> Unit) = Button("Run", primary = true, onClick = onClick)

@Composable
fun SkipButton(onClick: () -> Unit) = Button("Skip", onClick = onClick)
