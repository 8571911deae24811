/*
 * Renders a command string inside a padded box with rounded corners in the prompt-area theme
 * colors, and wraps the text in an expandable container. When action names are given, a three-dot
 * dropdown sits in the top-end corner, and its menu reports the picked entry's index to the
 * caller.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme

import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.items

/**
 * The callback receives the index into actionNames, so the list order defines what each index
 * means.
 */
@Composable
fun DisplayCommandWithActions(
  command  : String,
  modifier : Modifier = Modifier,
  actionNames: List<String> = emptyList(),
  onActionPerformed: (Int) -> Unit = {}
) {
  // The caller's modifier comes before the background, so its sizing wraps the colored area, while
  // the padding that follows insets the content.
  Box(
    modifier = modifier.then(Modifier.background(AIATheme.colors.promptArea.background, shape = RoundedCornerShape(AIATheme.metrics.roundCornerSize)))
      .padding(horizontal = 12.dp, vertical = 10.dp)
      .fillMaxWidth()
  ) {
    ExpandableBox {
      Text(
        command,
        Modifier
          .defaultMinSize(minHeight = 20.dp)
          .align(Alignment.CenterStart),
        fontFamily = AIATheme.fonts.textFont,
        overflow = TextOverflow.Ellipsis,
      )
    }
    if (actionNames.isNotEmpty()) {
      // The button gets the same background as the box, so it covers any command text that runs
      // under the top-end corner.
      AIAThreeDotsDropdown(
        modifier = Modifier
          .align(Alignment.TopEnd)
          .background(AIATheme.colors.promptArea.background, shape = RoundedCornerShape(AIATheme.metrics.roundCornerSize))
          .size(20.dp),
        menuContent = {
          // No action is ever shown as selected
          items(
            actionNames.size,
            { false },
            onActionPerformed
          ) { index ->
            Text(actionNames[index])
          }
        }
      )
    }
  }
}
