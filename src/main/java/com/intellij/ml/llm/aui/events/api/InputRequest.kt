/*
 * Defines the requests an agent sends to the user and the matching responses. Each request type
 * has a response type linked by requestId equal to the request's id.
 */
package com.intellij.ml.llm.aui.events.api

import kotlinx.serialization.Serializable

/**
 * Something the agent asks of the user. The answer is an [InputResponse] carrying the same id.
 */
@Serializable
sealed interface InputRequest {
  /**
   * A response whose requestId matches this id answers this request.
   */
  val id: String
}

/**
 * This is answered by ApproveInputResponse, yes or no.
 */
@Serializable
data class ApproveInputRequest(override val id: String) : InputRequest

@Serializable
data class ActionInputRequest(override val id: String) : InputRequest

/**
 * The answer carries only letAgentDecide, not free text.
 */
@Serializable
data class AskInputRequest(override val id: String, val question: String) : InputRequest

/**
 * The answer names one option by its id.
 */
@Serializable
data class ChoiceInputRequest(override val id: String, val options: List<ChoiceOption>) : InputRequest

/**
 * The id is what ChoiceInputResponse.selectedOptionId refers to; the description is what the user
 * sees.
 */
@Serializable
data class ChoiceOption(val id: String, val description: String)

@Serializable
sealed interface InputResponse {
  val requestId: String
}

@Serializable
data class ApproveInputResponse(override val requestId: String, val approved: Boolean) : InputResponse

@Serializable
data class AskInputResponse(override val requestId: String, val letAgentDecide: Boolean) : InputResponse

@Serializable
data class ChoiceInputResponse(override val requestId: String, val selectedOptionId: String) : InputResponse

/**
 * Carries only the request id, so it marks the action as done.
 */
@Serializable
data class ActionInputResponse(override val requestId: String) : InputResponse
