/*
 * Renders a collapsible attachment list: a clickable header with the count and a chevron, and,
 * when expanded, a wrapping row of chips. AttachmentsView owns the expanded flag and gives the
 * header a toggle for it. A chip click passes the matching attachment to the caller's onClick.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.model.Attachment
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import org.jetbrains.jewel.foundation.modifier.onHover
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icons.AllIconsKeys

@Composable
fun AttachmentsView(attachments: List<Attachment>, onClick: (Attachment) -> Unit) {
  // The flag is remembered for this composition, so the list starts collapsed and collapses again
  // if the view leaves composition.
  var expanded by remember { mutableStateOf(false) }

  Column(
    Modifier.fillMaxWidth(),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    // Clicking the header only toggles expansion and never calls the caller's onClick.
    AttachmentsHeader(attachments.size, expanded, onClick = { expanded = !expanded })

    if (expanded) {
      // FlowRow wraps chips onto new lines when they exceed the width; with an empty list the
      // header reads "Attachments 0" and expanding adds nothing.
      FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
      ) {
        attachments.forEach { attachment ->
          AttachmentChip(attachment.icon, attachment.name, attachment.hint, onClick = { onClick(attachment) })
        }
      }
    }
  }
}

@Composable
private fun AttachmentsHeader(count: Int, expanded: Boolean, onClick: () -> Unit) {
  // Hover state is used only to recolor the header text.
  var isHovered by remember { mutableStateOf(false) }
  // Keeps the header label out of any enclosing text selection.
  DisableSelection {
    // overrideDescendants makes the hand cursor show over the text and icon as well as the row.
    Row(
      Modifier
        .fillMaxWidth()
        .requiredHeight(20.dp)
        .clickable(onClick = onClick)
        .pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true)
        .onHover { isHovered = it },
      horizontalArrangement = Arrangement.spacedBy(4.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      Text(
        "Attachments $count",
        color = if (isHovered) AIATheme.colors.attachment.hoveredTextForeground else AIATheme.colors.attachment.textForeground
      )

      // The second argument is the icon's content description, matching the action a click would
      // take.
      if (expanded) {
        Icon(AllIconsKeys.General.ChevronUp, "Collapse")
      } else {
        Icon(AllIconsKeys.General.ChevronDown, "Expand")
      }
    }
  }
}
