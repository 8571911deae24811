/*
 * Declares the open agent event type and a failure event.
 */
package com.intellij.ml.llm.aui.events.api

/**
 * Anything an agent reports. Not sealed: consumers match the kinds they know and skip the rest.
 */
interface AgentEvent

data class AgentFailureEvent(val message: String) : AgentEvent
