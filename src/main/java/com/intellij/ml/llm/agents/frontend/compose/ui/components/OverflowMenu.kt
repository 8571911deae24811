/*
 * Shows a gear icon button whose popup lists the given strings as rows, and clicking a row passes
 * that row's string to onItemChosen. No row is ever shown as selected.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.items
import org.jetbrains.jewel.ui.icons.AllIconsKeys

@Composable
fun OverflowMenu(
    items: List<String>,
    modifier: Modifier = Modifier,
    onItemChosen: (String) -> Unit
) {
    IconButtonWithPopup(
        iconKey = AllIconsKeys.Ide.Notification.Gear,
        contentDescription = "Menu",
        modifier = modifier,
        testTag = "OverflowMenuButton"
    ) {
        items(
            items = items,
            isSelected = { false },
            onItemClick = { onItemChosen(it) }
        ) {
            Row(
                modifier = modifier
                    .height(JewelTheme.globalMetrics.rowHeight)
                    .testTag("MenuItem_$it"),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Keeps the row label from being picked up by any surrounding text selection.
                DisableSelection {
                    Text(text = it)
                }
            }
        }
    }
}
