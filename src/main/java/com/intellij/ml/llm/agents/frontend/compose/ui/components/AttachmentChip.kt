/*
 * Draws a small clickable chip with an optional icon, a shortened name and an optional dimmed
 * hint, all inside a rounded, bordered row. One interaction source feeds both the hoverable
 * modifier and the hover state that picks the border color, so hovering recolors the border.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.onClick
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.compose.ui.rememberIconPainter
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.openapi.util.text.StringUtil

import javax.swing.Icon

import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text

@Composable
internal fun AttachmentChip(
  icon: Icon?,
  name: String,
  hint: String?,
  onClick: () -> Unit,
) {
  // Remembered so the same source, and so the hover state, survives recomposition; it must be the
  // one passed to hoverable below.
  val interactionSource = remember { MutableInteractionSource() }
  val isHovered by interactionSource.collectIsHoveredAsState()
  val shape = RoundedCornerShape(AIATheme.metrics.roundCornerSize)
  val borderColor = when {
    isHovered -> AIATheme.colors.general.inactiveForeground
    else -> AIATheme.colors.general.dividerColor
  }
  // Keeps the chip's texts out of any surrounding text selection.
  DisableSelection {
    // overrideDescendants makes the hand cursor show over the inner texts and icon too, not only
    // over bare chip area.
    val modifier = Modifier
      .height(24.dp)
      .widthIn(min = 0.dp)
      .clip(shape)
      .border(1.dp, borderColor, shape)
      .hoverable(interactionSource)
      .pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true)
      .onClick { onClick() }
    // Start padding is 8dp beside an icon and 10dp without one; the end stays 7dp.
    Row(
      modifier.padding(
        start = if (icon != null) 8.dp else 10.dp,
        end = 7.dp
      ),
      horizontalArrangement = Arrangement.spacedBy(5.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      if (icon != null) {
        val painter = rememberIconPainter(icon)
        Icon(
          painter = painter,
          contentDescription = name,
          modifier = Modifier.size(16.dp),
        )
      }
      Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
      ) {
        // Names over 20 characters are cut with an ellipsis at the end, since the suffix length is
        // 0. The unfilled weight lets this text shrink to leave room for the hint without
        // stretching past its own width.
        Text(
          text = StringUtil.shortenTextWithEllipsis(name, 20, 0),
          modifier = Modifier.weight(1f, false),
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
        )
        // Skipped for both null and empty hints; a hint that does not fit is clipped rather than
        // ellipsized.
        if (!hint.isNullOrEmpty()) {
          Text(
            text = hint,
            modifier = Modifier.padding(start = 4.dp),
            color = AIATheme.colors.general.inactiveForeground,
            overflow = TextOverflow.Clip,
            maxLines = 1,
          )
        }
      }
    }
  }
}
