/*
 * Previews two attachment chips stacked in a column, each with a file-type icon and two fixed
 * strings.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.intellij.icons.AllIcons
import com.intellij.ml.llm.agents.frontend.compose.ui.components.AttachmentChip

@Composable
fun A2ASandboxAttachments() {
    // Spaces the chips 8 dp apart.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        AttachmentChip(
            AllIcons.FileTypes.Text,
            "A2ASandboxAttachments",
            "Current"
        ) {}

        // Uses the unknown-type icon and passes the first chip's two strings in swapped order.
        AttachmentChip(
            AllIcons.FileTypes.Unknown,
            "Selection",
            "A2ASandboxAttachments"
        ) {}
    }
}
