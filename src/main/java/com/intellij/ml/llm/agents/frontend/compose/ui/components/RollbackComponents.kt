package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.MenuScope
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.separator
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/**
 * onRollback never goes to the button itself, only into the popup, so pressing the icon opens the
 * confirmation and does not roll back.
 */
@Composable
fun RollbackActionButton(onRollback: () -> Unit, enabled: Boolean = true) =
  IconButtonWithPopup(
    AIATheme.icons.rollbackIcon,
    AIAAgentsFrontendBundle.message("aia.agents.rollback.text"),
    enabled,
    {},
    popupWidth = 320.dp,
    popupContent = {
      rollbackConfirmationPopup(
        onRollback,
        AIAAgentsFrontendBundle.message("aia.agents.rollback.confirmation.title.text"),
        AIAAgentsFrontendBundle.message("aia.agents.rollback.confirmation.subtitle.text"),
      )
    })

fun MenuScope.rollbackConfirmationPopup(
  onRollback: () -> Unit,
  title: String,
  subtitle: String,
) {
  // A passive item, so clicking the warning text does not trigger the rollback.
  passiveItem {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
      // Null description because the title text beside it carries the meaning.
      Icon(AllIconsKeys.General.Warning, null)
      Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
        Text(
          title,
          fontWeight = FontWeight.Bold,
        )
        Text(
          subtitle,
          color = JewelTheme.globalColors.text.disabled
        )
      }

    }
  }
  separator()
  // This is the only place onRollback is wired to a click, so rolling back always takes this
  // second, explicit step.
  selectableItem(selected = false, onClick = onRollback) {}
}
