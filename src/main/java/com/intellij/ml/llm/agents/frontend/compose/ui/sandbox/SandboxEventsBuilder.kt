/*
 * Records agent events in the order the block methods are called, and each method also returns its
 * event. fileChangesBlock fills a nested FileChangesBlockBuilder and attaches an approval request
 * when needApprove is true.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import com.intellij.ml.llm.aui.events.api.AgentEvent
import com.intellij.ml.llm.aui.events.api.AgentFailureEvent
import com.intellij.ml.llm.aui.events.api.ApproveInputRequest
import com.intellij.ml.llm.aui.events.api.FileChangesBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.MarkdownBlockUpdatedEvent

/**
 * Построитель последовательностей событий для sandbox.
 *
 * Накапливает созданные события блоков.
 *
 * Типичное использование:
 * ```
 * taskProgress {
 *   markdownBlock("Planning...")
 *   fileChangesBlock {
 *     status = StepStatus.COMPLETED
 *     changes = listOf(...)
 *   }
 *   failureBlock("Failure")
 * }
 * ```
 */
@SandboxEventDsl
class SandboxEventsBuilder {
  /**
   * Shared by all block methods and never cleared, so a second build call returns the full history
   * again.
   */
  private val events = mutableListOf<AgentEvent>()

  fun markdownBlock(text: String): MarkdownBlockUpdatedEvent {
    return MarkdownBlockUpdatedEvent(text = text).also {
      events += it
    }
  }

  fun failureBlock(message: String): AgentFailureEvent {
    return AgentFailureEvent(message).also { events += it }
  }

  fun fileChangesBlock(needApprove: Boolean = false, block: FileChangesBlockBuilder.() -> Unit): FileChangesBlockUpdatedEvent {
    val builder = FileChangesBlockBuilder()
    builder.apply(block)
    // Replaces whatever the builder produced; with needApprove false the event carries no request.
    val approvalRequest = if (needApprove) ApproveInputRequest("1") else null
    return builder.build().copy(approvalRequest = approvalRequest).also {
      events += it
    }
  }

  /**
   * toList copies, so later block calls don't change a list already returned.
   */
  internal fun build(): List<AgentEvent> = events.toList()
}
