/*
 * Folds a stream of chat session events into the sticky plan shown to the user. A plan-updated
 * event replaces the whole plan with its items and agent. A result-block update marks every
 * unfinished item canceled. Other events are dropped before the fold.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

import com.intellij.ml.llm.aui.events.api.ItemStatus
import com.intellij.ml.llm.aui.events.api.PlanItem
import com.intellij.ml.llm.aui.events.api.ResultBlockUpdatedEvent
import com.intellij.ml.llm.chat.shared.ChatSessionEvent
import com.intellij.ml.llm.chat.shared.ChatSessionMessageBlockEvent
import com.intellij.ml.llm.chat.shared.ChatSessionPlanUpdatedEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.stateIn

/**
 * Eagerly starts collecting in cs right away, and the state begins at null to match the scan seed.
 */
internal fun Flow<ChatSessionEvent>.convertToPlanState(cs: CoroutineScope): StateFlow<StickyPlanState?> {
  // Only these two event kinds reach the fold, so the else branch below just keeps the current
  // plan.
  return this.filter { it is ChatSessionPlanUpdatedEvent || (it is ChatSessionMessageBlockEvent && it.event is ResultBlockUpdatedEvent) }
    .scan(null) { currentPlan: StickyPlanState?, event ->
      when (event) {
        is ChatSessionPlanUpdatedEvent -> {
          // Replace entire plan with new items
          StickyPlanState(event.event.items, event.agentId)
        }
        is ChatSessionMessageBlockEvent if event.event is ResultBlockUpdatedEvent -> {
          // With no plan received yet, a result update leaves the state null.
          currentPlan?.withCanceledActiveItems()
        }
        else -> {
          currentPlan
        }
      }
    }.stateIn(cs, SharingStarted.Eagerly, null)
}

/**
 * Example: items DONE, ERROR, IN_PROGRESS, PENDING become DONE, ERROR, CANCELED, CANCELED.
 */
private fun StickyPlanState.withCanceledActiveItems(): StickyPlanState {
  return copy(
    plan = plan.map { planItem ->
      when (planItem.status) {
        ItemStatus.DONE, ItemStatus.ERROR -> {
          planItem
        }
        ItemStatus.IN_PROGRESS, ItemStatus.PENDING, ItemStatus.CANCELED -> {
          planItem.copy(status = ItemStatus.CANCELED)
        }
      }
    }
  )
}
