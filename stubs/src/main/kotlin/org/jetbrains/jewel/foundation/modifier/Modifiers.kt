// Stand-in for Jewel's modifier helpers: hover reporting and conditional modifiers.
package org.jetbrains.jewel.foundation.modifier

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput

fun Modifier.onHover(onHover: (Boolean) -> Unit): Modifier = pointerInput(onHover) {
  awaitPointerEventScope {
    while (true) {
      when (awaitPointerEvent().type) {
        PointerEventType.Enter -> onHover(true)
        PointerEventType.Exit -> onHover(false)
      }
    }
  }
}

inline fun Modifier.thenIf(condition: Boolean, block: Modifier.() -> Modifier): Modifier =
  if (condition) then(Modifier.block()) else this
