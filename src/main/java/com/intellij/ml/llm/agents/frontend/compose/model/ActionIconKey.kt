/*
 * Keys for the icon an action shows: stop, copy, open in tool window, or terminal.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

enum class ActionIconKey {
  STOP, COPY, OPEN_IN_TOOL_WINDOW, TERMINAL,
}
