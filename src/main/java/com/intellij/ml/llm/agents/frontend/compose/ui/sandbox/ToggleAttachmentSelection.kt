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
