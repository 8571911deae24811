package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import com.intellij.ml.llm.aui.events.api.FileChange

internal fun toggleAttachmentSelection(
  selectedAttachments: MutableList<FileChange>,
  attachment: FileChange,
  onAttachmentSelectionChange: (FileChange, Boolean) -> Unit
) {
  // Delegates to changeSelection with the same arguments.
  changeSelection(selectedAttachments, attachment, onAttachmentSelectionChange)
}

/**
 * Adds [attachment] to the selection or takes it out, and reports whether it is now selected.
 */
private fun changeSelection(
  selectedAttachments: MutableList<FileChange>,
  attachment: FileChange,
  onAttachmentSelectionChange: (FileChange, Boolean) -> Unit
) {
  val selected = attachment !in selectedAttachments
  if (selected) selectedAttachments += attachment else selectedAttachments -= attachment
  onAttachmentSelectionChange(attachment, selected)
}
