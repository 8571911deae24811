/*
 * Lists the eleven kinds of agent message block, from Markdown to Failure.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

enum class AgentMessageBlockType {
  Markdown,
  FileChanged,
  Form,
  Mcp,
  Result,
  Terminal,
  TestRun,
  Tool,
  ViewFiles,
  Question,
  Failure;
}
