/*
 * Gathers status, changes and details for one file-changes block through mutable properties set in
 * a DSL lambda; build turns them into an event.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import com.intellij.ml.llm.aui.events.api.ApproveInputRequest
import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.aui.events.api.FileChangesBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.StepStatus

@SandboxEventDsl
class FileChangesBlockBuilder {
  /**
   * Stays null here; fileChangesBlock supplies it afterwards by copying the built event.
   */
  private var approvalRequest: ApproveInputRequest? = null
  var status: StepStatus = StepStatus.COMPLETED
  var changes: List<FileChange> = emptyList()
  var details: String? = null

  fun build(): FileChangesBlockUpdatedEvent {
    return FileChangesBlockUpdatedEvent(
      status = status,
      changes = changes,
      details = details,
      approvalRequest = approvalRequest,
    )
  }
}
