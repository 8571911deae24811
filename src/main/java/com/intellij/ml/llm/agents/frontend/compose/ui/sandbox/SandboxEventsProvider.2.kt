package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import com.intellij.ml.llm.aui.events.api.AgentEvent
import com.intellij.ml.llm.aui.events.api.BinaryFileContent
import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.aui.events.api.TextFileContent
import com.intellij.ml.llm.chat.shared.ChatSessionAgentId

internal val agentId = ChatSessionAgentId("sandbox")

/**
 * A getter, not a stored value: every read builds a new list of events in this fixed order.
 */
internal val sandboxEvents: List<AgentEvent>
  get() = taskProgress {
    markdownBlock("Scanning source files and dependencies to understand the codebase architecture")
    // Kept between the other blocks so a failure shows up mid-sequence rather than only at the
    // end.
    failureBlock("Could not connect to AI Assistant. Check your connection and proxy settings and try again.")
    fileChangesBlock {
      changes = listOf(
        FileChange(
          beforeContent = TextFileContent("class UserService { /* old code */ }"),
          afterContent = TextFileContent("class UserService { /* refactored code */ }"),
          path = "/project/src/UserService.kt",
          relativePath = "src/UserService.kt"
        )
      )
    }
    // Null beforeContent and null path give a change with nothing to compare against and only a
    // relative path.
    fileChangesBlock {
      changes = listOf(
        FileChange(
          beforeContent = null,
          afterContent = TextFileContent("database.url=jdbc:mysql://localhost:3306/testdb\ndatabase.username=user"),
          path = null,
          relativePath = "src/main/resources/application.properties"
        )
      )
    }
    // Same null before/path shape as above, but with binary content.
    fileChangesBlock {
      changes = listOf(
        FileChange(
          beforeContent = null,
          afterContent = BinaryFileContent("Some png content"),
          path = null,
          relativePath = "someBinaryFile.png"
        )
      )
    }
    markdownBlock("This file need approval!!!")
    // Same binary change as above, with the flag passed as true so both forms of the block render
    // side by side.
    fileChangesBlock(true) {
      changes = listOf(
        FileChange(
          beforeContent = null,
          afterContent = BinaryFileContent("Some png content"),
          path = null,
          relativePath = "outSideOfRepoFile.png"
        )
      )
    }
    markdownBlock("Updated application icon. Replaced default icon with new company branding logo")
    markdownBlock("Added new library dependency. Included Apache Commons IO JAR file for enhanced file operations")
    markdownBlock("Refactoring authentication module. Splitting large AuthService into multiple focused classes")
  }
