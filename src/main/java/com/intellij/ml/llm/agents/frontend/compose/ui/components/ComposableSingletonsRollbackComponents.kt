package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle

import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys
import org.jetbrains.jewel.ui.typography

public object `ComposableSingletons$RollbackComponentsKt` {
  // Tooltip content explaining the rollback action
  internal val `lambda$-373069435`: @Composable () -> Unit = @Composable {
      // The fixed 200dp width makes the longer description wrap instead of widening the tooltip.
      Column(
        modifier = Modifier.width(200.dp).padding(all = 4.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
      )
      {
        Text(
          text = AIAAgentsFrontendBundle.message("aia.agents.rollback.here.text"),
          fontWeight = FontWeight.SemiBold,
          style = JewelTheme.typography.labelTextStyle
        )
        Text(
          text = AIAAgentsFrontendBundle.message("aia.agents.rollback.description.text"),
          color = JewelTheme.globalColors.text.info,
          style = JewelTheme.typography.medium
        )
      }
    }

  // Clickable row with the rollback icon and the execute button label
  internal val `lambda$-797604509`: @Composable () -> Unit = @Composable {
      // overrideDescendants = true keeps the hand cursor across the full row width, even over the
      // icon and label inside.
      Box(
        modifier = Modifier.fillMaxWidth().pointerHoverIcon(icon = PointerIcon.Hand, overrideDescendants = true)
      ) {
        // The Box fills the width, so CenterStart pins the content to the left edge and centres it
        // vertically.
        Row(
          modifier = Modifier.align(Alignment.CenterStart),
          horizontalArrangement = Arrangement.spacedBy(8.dp),
          verticalAlignment = Alignment.CenterVertically
        ) {
          // The description is null because the label beside the icon already names the action for
          // screen readers.
          Icon(
            key = AllIconsKeys.Actions.Rollback,
            contentDescription = null
          )
          Text(text = AIAAgentsFrontendBundle.message("aia.agents.rollback.confirmation.execute.button.text"))
        }
      }
    }
}
