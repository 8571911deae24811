/*
 * Pairs an action's title and icon key with the RequestId it belongs to.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

data class ActionWithIconData(
  val title: String,
  val iconKey: ActionIconKey,
  val requestId: RequestId,
)
