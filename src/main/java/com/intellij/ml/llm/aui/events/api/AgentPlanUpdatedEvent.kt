/*
 * Describes a plan update, which is an ordered list of items, each with a status and a
 * description.
 */
package com.intellij.ml.llm.aui.events.api

import kotlinx.serialization.Serializable

@Serializable
data class AgentPlanUpdatedEvent(val items: List<PlanItem>) : AgentEvent

/**
 * List order is the plan order.
 */
@Serializable
data class PlanItem(val status: ItemStatus, val description: String)

/**
 * The constant names are what kotlinx.serialization writes.
 */
@Serializable
enum class ItemStatus { DONE, ERROR, IN_PROGRESS, PENDING, CANCELED }
