/*
 * Builds a rollback icon button that opens a confirmation menu; the caller's rollback callback
 * runs only when the confirm entry in that menu is chosen. RollbackActionButton hands
 * IconButtonWithPopup the rollback icon, a localized label, the enabled flag, a small explanatory
 * panel and a popup builder. The builder is the MenuScope extension rollbackConfirmationPopup,
 * which adds a passive warning header, a separator and one selectable confirm entry.
 */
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
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.MenuScope
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.separator
import org.jetbrains.jewel.ui.icons.AllIconsKeys
import org.jetbrains.jewel.ui.typography

/**
 * onRollback is never called here; it is only forwarded to the confirm entry, so a rollback always
 * takes the extra confirmation choice.
 */
@Composable
fun RollbackActionButton(onRollback: () -> Unit, enabled: Boolean = true) =
  IconButtonWithPopup(
    AIATheme.icons.rollbackIcon,
    AIAAgentsFrontendBundle.message("aia.agents.rollback.text"),
    enabled,
    {
      // Explanatory panel, fixed at 200dp wide: a semibold heading above an info-colored
      // description, spaced 6dp apart.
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
    },
    popupWidth = 320.dp,
    popupContent = {
      rollbackConfirmationPopup(
        onRollback,
        AIAAgentsFrontendBundle.message("aia.agents.rollback.confirmation.title.text"),
        AIAAgentsFrontendBundle.message("aia.agents.rollback.confirmation.subtitle.text"),
      )
    })

/**
 * The title and subtitle come from the caller, but the confirm label is always the same bundle
 * string.
 */
fun MenuScope.rollbackConfirmationPopup(
  onRollback: () -> Unit,
  title: String,
  subtitle: String,
) {
  // The header is a passive item, so it cannot trigger anything; only the selectable item below
  // can call onRollback.
  passiveItem {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
      // contentDescription is null because the title text next to the icon carries the meaning.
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
  // selected is constant false, and the click passes straight to onRollback with no further check.
  selectableItem(selected = false, onClick = onRollback) {
    // The Box fills the item's width so the hand cursor shows across the whole row;
    // overrideDescendants keeps the children from replacing it.
    Box(
      modifier = Modifier.fillMaxWidth().pointerHoverIcon(icon = PointerIcon.Hand, overrideDescendants = true)
    ) {
      Row(
        modifier = Modifier.align(Alignment.CenterStart),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
      ) {
        Icon(
          key = AllIconsKeys.Actions.Rollback,
          contentDescription = null
        )
        Text(text = AIAAgentsFrontendBundle.message("aia.agents.rollback.confirmation.execute.button.text"))
      }
    }
  }
}
