/*
 * Runs the DSL block on a fresh builder and returns its recorded events in order.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import com.intellij.ml.llm.aui.events.api.AgentEvent

fun taskProgress(block: SandboxEventsBuilder.() -> Unit): List<AgentEvent> {
  val builder = SandboxEventsBuilder()
  builder.block()
  return builder.build()
}
