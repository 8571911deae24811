// Stand-in for Jewel's CheckboxRow: a row that toggles on click, with a box that shows a tick when checked.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.Palette

@Composable
fun CheckboxRow(text: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, modifier: Modifier = Modifier) =
  CheckboxRow(checked, onCheckedChange, modifier) { Text(text) }

@Composable
fun CheckboxRow(
  checked: Boolean,
  onCheckedChange: (Boolean) -> Unit,
  modifier: Modifier = Modifier,
  content: @Composable RowScope.() -> Unit,
) = Row(
  modifier.toggleable(checked, role = Role.Checkbox, onValueChange = onCheckedChange),
  horizontalArrangement = Arrangement.spacedBy(6.dp),
  verticalAlignment = Alignment.CenterVertically,
) {
  val shape = RoundedCornerShape(3.dp)
  // The box always has these Palette colours and a drawn tick, with no disabled, hovered or
  // focused look, whereas Jewel's checkbox draws icons from its theme style for each state.
  Box(
    Modifier.size(16.dp).background(if (checked) Palette.accent else Color.White, shape)
      .border(1.dp, if (checked) Palette.accent else Palette.border, shape)
      .drawBehind {
        if (checked) {
          val tick = Path().apply {
            moveTo(size.width * 0.25f, size.height * 0.5f)
            lineTo(size.width * 0.43f, size.height * 0.68f)
            lineTo(size.width * 0.75f, size.height * 0.32f)
          }
          drawPath(tick, Color.White, style = Stroke(1.8.dp.toPx()))
        }
      },
  )
  content()
}
