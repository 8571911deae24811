package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ml.llm.aui.events.api.AskInputResponse
import com.intellij.ml.llm.chat.shared.rpc.TaskLauncherApiResolver

/**
 * Let the agent decide.
 *
 * @param questionViewModel The question viewmodel.
 * @param answer The answer sent back for the question.
 */
internal suspend fun letAgentDecide(questionViewModel: AgentMessageBlockViewModel.QuestionViewModel, answer: String) {
  // The API is looked up on every call rather than kept between calls.
  val api = TaskLauncherApiResolver.resolveTaskLauncherApi()
  // The reply goes to the question's chat session, with the answer unchanged and the flag set to
  // true.
  api.respond(questionViewModel.chatSessionId, AskInputResponse(answer, true))
}
