/*
 * Holds a plan's items and the agent that owns them, counts finished items and copies the plan to
 * the system clipboard as text.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

import com.intellij.ml.llm.aui.events.api.ItemStatus
import com.intellij.ml.llm.aui.events.api.PlanItem
import com.intellij.ml.llm.chat.shared.ChatSessionAgentId
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

data class StickyPlanState(val plan: List<PlanItem>, val agentId: ChatSessionAgentId? = null) {
  /**
   * Computed once at construction; only DONE counts, so ERROR and CANCELED items are not finished.
   */
  val completed = plan.count { it.status == ItemStatus.DONE }

  fun onCopyPlanToClipboard() {
    // An empty plan leaves the clipboard untouched.
    if (plan.isNotEmpty()) {
      // One item description per line
      val textPlan = plan.joinToString("\n") { item -> item.description }
      val clipboard = Toolkit.getDefaultToolkit().systemClipboard
      // A null owner means nothing is told when other contents replace this text.
      clipboard.setContents(StringSelection(textPlan), null)
    }
  }
}
