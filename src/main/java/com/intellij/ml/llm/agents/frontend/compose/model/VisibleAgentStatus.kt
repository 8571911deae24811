/*
 * Defines the closed set of agent statuses: two fixed phases, a free-text status, or no status.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

sealed interface VisibleAgentStatus {
  data object Initializing : VisibleAgentStatus

  data object Thinking : VisibleAgentStatus

  data class CustomStatus(val status: String) : VisibleAgentStatus

  data object NoStatus : VisibleAgentStatus
}
