/*
 * A link that toggles a popup menu under it. The open flag lives only in this composition, so the
 * menu is always closed when the link first appears.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import org.jetbrains.jewel.ui.component.MenuScope
import org.jetbrains.jewel.ui.component.PopupMenu

/**
 * A [LinkAction] that opens [popup] below it; a second click or a dismiss closes it.
 */
@Composable
fun LinkActionWithPopup(text: String, popupWidth: Dp? = null, popup: MenuScope.() -> Unit) {
  // Remembered across recompositions; it starts closed.
  var isExpanded by remember { mutableStateOf(false) }
  // The Box is the popup's parent, so the menu is placed relative to the link.
  Box {
    LinkAction(text, onClick = { isExpanded = !isExpanded })
    if (isExpanded) {
      // Keeps the menu's text out of any selection around the link.
      DisableSelection {
        // onDismissRequest returns true to mark the dismissal as handled. A width is applied only
        // when popupWidth is given; otherwise the menu sizes itself.
        PopupMenu(
          onDismissRequest = {
            isExpanded = false
            true
          },
          horizontalAlignment = Alignment.End,
          modifier = popupWidth?.let { Modifier.width(it) } ?: Modifier,
          content = popup,
        )
      }
    }
  }
}
