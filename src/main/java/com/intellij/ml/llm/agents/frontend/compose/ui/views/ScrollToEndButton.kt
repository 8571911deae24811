/*
 * Draws a round button in the bottom-right corner of the enclosing Box. The button fades in and
 * out with showButton and calls onClick when clicked. One interaction source records both hover
 * and press, and getButtonBackgroundColor turns these into the fill color, so both come from the
 * same pointer events.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import kotlinx.coroutines.Job
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/**
 * This value is used as both width and height, which makes the button a circle 28dp across.
 */
internal val SCROLL_TO_END_BUTTON_DIAMETER = 28.dp

@Composable
internal fun BoxScope.ScrollToEndButton(showButton: Boolean = true, onClick: () -> Job) {
  // The align on the AnimatedVisibility puts the fading wrapper in the corner, and the inner Box's
  // align then places the button within that wrapper.
  AnimatedVisibility(
    visible = showButton,
    modifier = Modifier.align(Alignment.BottomEnd),
    enter = fadeIn(),
    exit = fadeOut()
  ) {
    // The source is remembered so the same one persists across recompositions, which keeps the
    // hover and press state.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val isHovered by interactionSource.collectIsHoveredAsState()
    // Padding comes before size, so the 12dp gap lies outside the 28dp circle. Clipping comes
    // before clickable, so the click ripple is drawn inside the circle.
    Box(
      modifier = Modifier
        .padding(end = 12.dp, bottom = 12.dp)
        .size(SCROLL_TO_END_BUTTON_DIAMETER)
        .background(getButtonBackgroundColor(isHovered, isPressed), CircleShape)
        .border(
          1.dp,
          color = AIATheme.colors.scrollToEnd.borderColor,
          shape = CircleShape
        )
        .clip(CircleShape)
        .hoverable(interactionSource = interactionSource)
        .align(Alignment.BottomEnd)
        .clickable(
          interactionSource = interactionSource,
        ) { onClick() }
    ) {
      Icon(
        key = AllIconsKeys.Chooser.Bottom,
        "scroll to end button",
        modifier = Modifier.align(Alignment.Center),
      )
    }
  }
}

@Composable
private fun getButtonBackgroundColor(isHovered: Boolean, isPressed: Boolean): Color =
  when {
    // Pressed is checked before hovered, so holding the button down while hovering shows the
    // pressed color.
    isPressed -> AIATheme.colors.scrollToEnd.pressedBackground
    isHovered -> AIATheme.colors.scrollToEnd.hoveredBackground
    else -> AIATheme.colors.scrollToEnd.defaultBackground
  }
