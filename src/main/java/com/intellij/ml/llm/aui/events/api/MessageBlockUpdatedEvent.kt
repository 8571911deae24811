/*
 * Serializable snapshots of the blocks of an agent message, each a data class that the backend
 * resends whole for a block, so a consumer replaces a block rather than merging into it. All
 * blocks share an optional step id and menu. Blocks that can pause for approval also carry an
 * approval request, and some add a cancel request or an open-terminal action. Status, tool type
 * and test outcome are enums, and test counts sit in TestResultEx. Because the hierarchy is sealed
 * and @Serializable, kotlinx.serialization encodes a subclass through the interface with a class
 * discriminator holding its serial name, here the fully qualified class name, so moving or
 * renaming a class changes the wire form.
 */
package com.intellij.ml.llm.aui.events.api

import kotlinx.serialization.Serializable

/**
 * The latest state of one block of an agent message. A block is sent again, whole, each time it changes.
 */
@Serializable
sealed interface MessageBlockUpdatedEvent : AgentEvent {
  /**
   * Every block declares stepId and menuItems with a null default, and kotlinx Json leaves default
   * values out of the output unless encodeDefaults is on.
   */
  val stepId: String?
  val menuItems: List<MenuItem>?
}

/**
 * A block that may wait for the user's approval before the agent goes on.
 */
@Serializable
sealed interface ApprovableBlockUpdatedEvent : MessageBlockUpdatedEvent {
  /**
   * Null when the block needs no approval; the tests answer a present request with Approve or
   * Reject, which send an ApproveInputResponse carrying true or false.
   */
  val approvalRequest: InputRequest?
}

@Serializable
data class MarkdownBlockUpdatedEvent(
  val text: String,
  override val stepId: String? = null,
  override val menuItems: List<MenuItem>? = null,
) : MessageBlockUpdatedEvent

@Serializable
data class AgentThoughtBlockUpdatedEvent(
  val text: String,
  override val stepId: String? = null,
  override val menuItems: List<MenuItem>? = null,
) : MessageBlockUpdatedEvent

@Serializable
data class FileChangesBlockUpdatedEvent(
  val changes: List<FileChange>,
  val status: StepStatus? = null,
  val details: String? = null,
  override val approvalRequest: InputRequest? = null,
  override val stepId: String? = null,
  override val menuItems: List<MenuItem>? = null,
) : ApprovableBlockUpdatedEvent

@Serializable
data class ViewFilesBlockUpdatedEvent(
  val files: List<File>,
  val status: StepStatus? = null,
  val details: String? = null,
  override val approvalRequest: InputRequest? = null,
  override val stepId: String? = null,
  override val menuItems: List<MenuItem>? = null,
) : ApprovableBlockUpdatedEvent

/**
 * In this constructor stepId and menuItems come before text, so callers pass the fields by name,
 * as the tests do.
 */
@Serializable
data class ToolBlockUpdatedEvent(
  override val stepId: String? = null,
  override val menuItems: List<MenuItem>? = null,
  val text: String,
  override val approvalRequest: InputRequest? = null,
  val cancelRequest: ActionInputRequest? = null,
  val status: StepStatus? = null,
  val details: String? = null,
  val toolType: ToolType? = null,
) : ApprovableBlockUpdatedEvent

@Serializable
data class McpBlockUpdatedEvent(
  val toolName: String,
  val status: StepStatus? = null,
  val details: String? = null,
  override val approvalRequest: InputRequest? = null,
  val cancelRequest: ActionInputRequest? = null,
  override val stepId: String? = null,
  override val menuItems: List<MenuItem>? = null,
) : ApprovableBlockUpdatedEvent

@Serializable
data class TerminalBlockUpdatedEvent(
  val command: String? = null,
  val status: StepStatus? = null,
  val output: String? = null,
  val details: String? = null,
  override val approvalRequest: InputRequest? = null,
  val openTerminal: ActionInputRequest? = null,
  val cancelRequest: ActionInputRequest? = null,
  override val stepId: String? = null,
  override val menuItems: List<MenuItem>? = null,
) : ApprovableBlockUpdatedEvent

/**
 * result holds the pass or fail outcome and resultEx the counts; the tests expect TestResultEx(4,
 * 2, 1) to read "4 passed, 2 failed, 1 skipped".
 */
@Serializable
data class TestRunBlockUpdatedEvent(
  val name: String,
  val status: StepStatus? = null,
  val result: TestResult? = null,
  val resultEx: TestResultEx? = null,
  val details: String? = null,
  override val approvalRequest: InputRequest? = null,
  val cancelRequest: ActionInputRequest? = null,
  override val stepId: String? = null,
  override val menuItems: List<MenuItem>? = null,
) : ApprovableBlockUpdatedEvent

@Serializable
data class AskRequestUpdatedEvent(
  val title: String,
  val askRequest: AskInputRequest,
  val status: StepStatus? = null,
  override val stepId: String? = null,
  override val menuItems: List<MenuItem>? = null,
) : MessageBlockUpdatedEvent

@Serializable
data class ChoiceRequestUpdatedEvent(
  val title: String,
  val choiceRequest: ChoiceInputRequest,
  val status: StepStatus? = null,
  override val stepId: String? = null,
  override val menuItems: List<MenuItem>? = null,
) : MessageBlockUpdatedEvent

/**
 * changes defaults to an empty list rather than null; the tests expect an empty result with
 * cancelled = true to show as "Canceled".
 */
@Serializable
data class ResultBlockUpdatedEvent(
  val result: String,
  val changes: List<FileChange> = emptyList(),
  val cancelled: Boolean? = null,
  override val stepId: String? = null,
  override val menuItems: List<MenuItem>? = null,
) : MessageBlockUpdatedEvent

@Serializable
data class MenuItem(val title: String, val action: ActionInputRequest)

/**
 * Enum constants are serialized by name, so renaming one changes what the backend must send.
 */
@Serializable
enum class StepStatus { COMPLETED, IN_PROGRESS, REJECTED, CANCELED, FAILED }

@Serializable
enum class ToolType { Test, Build, Run, Read, Edit, Plan, Search, Download, Mcp }

@Serializable
enum class TestResult { SUCCESS, FAILURE }

@Serializable
data class TestResultEx(val passed: Int, val failed: Int, val skipped: Int)
