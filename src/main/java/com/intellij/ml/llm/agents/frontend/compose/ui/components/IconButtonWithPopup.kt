/*
 * Draws an icon button that opens and closes a popup menu, with the open state held in a
 * remembered boolean. Each click flips the flag, and while it is true a PopupMenu is composed
 * inside the same Box with the caller's menu content. Dismissing the menu clears the flag and
 * sends focus back to the button through a shared FocusRequester. The button keeps the theme's
 * minimum icon-button size, is shifted upward, and can keep a pressed background while the menu is
 * open.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.modifier.thenIf
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.IconActionButton
import org.jetbrains.jewel.ui.component.MenuScope
import org.jetbrains.jewel.ui.component.PopupMenu
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.jewel.ui.theme.iconButtonStyle

@Composable
fun IconButtonWithPopup(
  iconKey: IconKey,
  contentDescription: String,
  enabled: Boolean = true,
  tooltip: (@Composable () -> Unit)? = null,
  showPressedState: Boolean = false,
  popupWidth: Dp? = null,
  horizontalAlignment: Alignment.Horizontal = Alignment.End,
  testTag: String? = null,
  modifier: Modifier = Modifier,
  popupContent: MenuScope.() -> Unit,
) {
  val defaultIconHeight = JewelTheme.iconButtonStyle.metrics.minSize.height
  val popupIconHeight = 16.dp
  // Half the gap between the button height and a 16dp icon, minus the border width
  val yOffset = (defaultIconHeight - popupIconHeight) / 2 - JewelTheme.iconButtonStyle.metrics.borderWidth

  // The flag survives recomposition and starts closed, so the menu first appears only after a
  // click.
  var isExpanded by remember { mutableStateOf(false) }
  // The same requester is attached to the button and called on dismiss, so it must be remembered
  // to stay bound to that button.
  val focusRequester = remember { FocusRequester() }
  // For example, a 24dp minimum height with a 1dp border gives (24 - 16) / 2 - 1 = 3dp of upward
  // shift.
  val intermediateModifier = Modifier
    .size(JewelTheme.iconButtonStyle.metrics.minSize)
    .offset(y = -yOffset)
    .thenIf(showPressedState && isExpanded) {
      background(
        color = JewelTheme.iconButtonStyle.colors.backgroundPressed,
        shape = RoundedCornerShape(JewelTheme.iconButtonStyle.metrics.cornerSize),
      )
    }
    .thenIf(testTag != null) { testTag(testTag!!) }
  // The button must be focusable for the dismiss handler's focus request to land on it.
  val popupMod = Modifier
    .focusRequester(focusRequester)
    .focusable()
  Box(modifier = modifier) {
    IconActionButton(
      key = iconKey,
      contentDescription = contentDescription,
      onClick = { isExpanded = isExpanded.not() },
      modifier = intermediateModifier
        .then(popupMod)
        .thenIf(enabled) { pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true) },
      enabled = enabled,
      tooltip = {
        tooltip?.invoke() ?: Text(contentDescription)
      },
    )
    if (isExpanded) {
      DisableSelection {
        // Returning true from the dismiss handler marks the request as handled, and the width is
        // fixed only when popupWidth is set.
        PopupMenu(
          horizontalAlignment = horizontalAlignment,
          onDismissRequest = {
            isExpanded = false
            focusRequester.requestFocus()
            true
          },
          modifier = popupWidth?.let { Modifier.width(it) } ?: Modifier,
          content = popupContent,
        )
      }
    }
  }
}
