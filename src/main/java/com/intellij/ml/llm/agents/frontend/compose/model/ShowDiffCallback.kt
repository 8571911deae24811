/*
 * Opens a diff view for a file change. DoNothing is a no-op variant, and the factory function
 * returns the RPC-backed implementation.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

import com.intellij.ml.llm.aui.events.api.FileChange

interface ShowDiffCallback {
  fun showDiff(change: FileChange, editable: Boolean)

  object DoNothing : ShowDiffCallback {
    override fun showDiff(change: FileChange, editable: Boolean) {
      // do nothing
    }
  }
}

fun ShowDiffCallback(chatSessionContext: ChatSessionContext): ShowDiffCallback = ShowDiffCallbackRpc(chatSessionContext)
