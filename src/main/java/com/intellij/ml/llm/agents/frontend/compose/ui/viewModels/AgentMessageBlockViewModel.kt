/*
 * Holds the observable state of each block in an agent's chat message, with one subclass per kind
 * of block event, and applies later events for the same block to it. A block is built once from
 * its first event through a secondary constructor. Every later event goes to update, which casts
 * it to the subclass's event type and calls the typed updateInternal. Each override first runs the
 * base version, which stamps the update time and replaces the menu items, and then overwrites its
 * own MutableStateFlows. Approval, cancel and menu actions are kept as request data in flows and
 * turned into actions through mapState on the block's coroutine scope. File-change lists are
 * merged by path pair so that existing change view models survive updates, and dump renders any
 * block as a one-line string.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableLongStateOf

import com.intellij.ml.llm.agents.frontend.compose.model.ActionIconKey
import com.intellij.ml.llm.agents.frontend.compose.model.ActionWithIconData
import com.intellij.ml.llm.agents.frontend.compose.model.ChatSessionContext
import com.intellij.ml.llm.agents.frontend.compose.model.ChoiceRequestElement
import com.intellij.ml.llm.agents.frontend.compose.model.FileChangeState
import com.intellij.ml.llm.agents.frontend.compose.model.RequestId
import com.intellij.ml.llm.agents.frontend.compose.ui.mapState
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.letAgentDecide as runLetAgentDecide
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.openInEditorMd as runOpenInEditorMd
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.rollbackAction as runRollbackAction
import com.intellij.ml.llm.agents.frontend.compose.util.SafeCommandChecker
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle
import com.intellij.ml.llm.aui.events.api.ActionInputRequest
import com.intellij.ml.llm.aui.events.api.AgentThoughtBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.AskRequestUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ChoiceRequestUpdatedEvent
import com.intellij.ml.llm.aui.events.api.FileChange
import com.intellij.ml.llm.aui.events.api.FileChangesBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.InputRequest
import com.intellij.ml.llm.aui.events.api.MarkdownBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.McpBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.MenuItem
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ResultBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.StepStatus
import com.intellij.ml.llm.aui.events.api.TerminalBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.TestResult
import com.intellij.ml.llm.aui.events.api.TestResultEx
import com.intellij.ml.llm.aui.events.api.TestRunBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ToolBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.ToolType
import com.intellij.ml.llm.aui.events.api.ViewFilesBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.extensions.getRequest
import com.intellij.ml.llm.chat.shared.ChatSessionEventId
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.openapi.diagnostic.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import org.jetbrains.annotations.TestOnly

import kotlin.reflect.KClass

/**
 * Base for every block kind; EventType ties a subclass to the one update event class it accepts,
 * and the sealed hierarchy lets update and dump switch over all subclasses. The scope and session
 * id given here are the ones update later passes on to updateInternal.
 */
sealed class AgentMessageBlockViewModel<EventType : MessageBlockUpdatedEvent>(
  private val coroutineScope: CoroutineScope,
  private val chatSessionId: ChatSessionId,
  val eventId: ChatSessionEventId,
  menuItems: List<MenuItem> = emptyList()
) {
  /**
   * Subclasses override this with a constant or with a value computed once at construction;
   * updates never recompute it.
   */
  open val isProcessingBlock: Boolean = false
  /**
   * Wall-clock time of construction, also used as the starting value of lastUpdateMillis, so a
   * block that never receives an update still reports a time.
   */
  val creationMillis: Long = System.currentTimeMillis()

  /**
   * Overwritten with the current wall-clock time by the base updateInternal on every update.
   */
  private val _lastUpdateMillis = MutableStateFlow(creationMillis)
  val lastUpdateMillis: StateFlow<Long> = _lastUpdateMillis.asStateFlow()

  private val _menuItems = MutableStateFlow<List<MenuItem>>(menuItems)
  /**
   * Menu actions are derived from the item list through mapState, with each item's action id
   * wrapped in a RequestId for createMenuAction; writing _menuItems is the only way the actions
   * change.
   */
  private val _menuActions = _menuItems.mapState(coroutineScope) { items ->
    items.map { item ->
      createMenuAction(RequestId(item.action.id), item.title, coroutineScope, chatSessionId)
    }
  }

  fun menuActions(): StateFlow<List<MenuAction>> = _menuActions

  /**
   * Reads the raw items rather than the derived actions; currentStateAsEvent uses it to rebuild an
   * event from the current state.
   */
  @TestOnly internal fun getMenuItems(): List<MenuItem> = _menuItems.value

  /**
   * Empties the item list and with it the derived menu actions; a later update can bring items
   * back.
   */
  fun clearMenuItems() {
    _menuItems.value = emptyList()
  }

  /**
   * Runtime KClass of EventType; each subclass returns the class literal of its own event type.
   */
  abstract val updateEventClass: KClass<EventType>

  /**
   * Common part of every update, and every override in this file calls it first. Missing menu
   * items in an event clear the menu instead of keeping the previous list: an update with
   * menuItems = null leaves menuActions empty.
   */
  internal open fun updateInternal(updateEvent: EventType, sessionScope: CoroutineScope, sessionId: ChatSessionId) {
    _lastUpdateMillis.value = System.currentTimeMillis()
    _menuItems.value = updateEvent.menuItems ?: emptyList()
  }

  /**
   * Entry point for every later event of this block. The cast in each branch throws
   * ClassCastException when the event does not match the subclass, for example a
   * MarkdownBlockUpdatedEvent sent to a TerminalViewModel. That case is logged as an error, and
   * because the cast fails before updateInternal runs, the block's state stays unchanged.
   */
  fun update(updateEvent: MessageBlockUpdatedEvent) {
    try {
      // Dispatches to the typed update of the concrete block; an event of the wrong type is logged below
      when (this) {
        is ChoiceRequestViewModel -> updateInternal(updateEvent as ChoiceRequestUpdatedEvent, coroutineScope, chatSessionId)
        is EditViewModel -> updateInternal(updateEvent as FileChangesBlockUpdatedEvent, coroutineScope, chatSessionId)
        is MarkdownViewModel -> updateInternal(updateEvent as MarkdownBlockUpdatedEvent, coroutineScope, chatSessionId)
        is McpViewModel -> updateInternal(updateEvent as McpBlockUpdatedEvent, coroutineScope, chatSessionId)
        is QuestionViewModel -> updateInternal(updateEvent as AskRequestUpdatedEvent, coroutineScope, chatSessionId)
        is ReadFilesViewModel -> updateInternal(updateEvent as ViewFilesBlockUpdatedEvent, coroutineScope, chatSessionId)
        is ResultViewModel -> updateInternal(updateEvent as ResultBlockUpdatedEvent, coroutineScope, chatSessionId)
        is TerminalViewModel -> updateInternal(updateEvent as TerminalBlockUpdatedEvent, coroutineScope, chatSessionId)
        is TestViewModel -> updateInternal(updateEvent as TestRunBlockUpdatedEvent, coroutineScope, chatSessionId)
        is ToolViewModel -> updateInternal(updateEvent as ToolBlockUpdatedEvent, coroutineScope, chatSessionId)
        is ThinkingViewModel -> updateInternal(updateEvent as AgentThoughtBlockUpdatedEvent, coroutineScope, chatSessionId)
      }
    }
    catch (e: ClassCastException) {
      // Logs instead of rethrowing, so a mismatched event does not propagate to the caller of
      // update.
      Logger.getInstance(ChatMessageViewModel.AgentMessageViewModel::class.java).error("Update of ${this::class.simpleName} by ${updateEvent::class.simpleName} is not accounted for", e)
    }
  }

  /**
   * Choice request block; the title and the choice elements are fixed at creation, and only the
   * status and the menu follow later updates.
   */
  class ChoiceRequestViewModel(
    coroutineScope: CoroutineScope,
    chatSessionId: ChatSessionId,
    eventId: ChatSessionEventId,
    val title: String,
    initialStatus: StepStatus,
    val choices: List<ChoiceRequestElement>,
    menuItems: List<MenuItem>,
  ) : AgentMessageBlockViewModel<ChoiceRequestUpdatedEvent>(coroutineScope, chatSessionId, eventId, menuItems) {
    /**
     * Builds the choice elements once from the event's request, bound to a context made of this
     * block's scope and session; a missing status is treated as COMPLETED.
     */
    constructor(eventId: ChatSessionEventId, event: ChoiceRequestUpdatedEvent, coroutineScope: CoroutineScope, chatSessionId: ChatSessionId) : this(
      coroutineScope = coroutineScope,
      chatSessionId = chatSessionId,
      eventId = eventId,
      title = event.title,
      initialStatus = event.status ?: StepStatus.COMPLETED,
      choices = event.choiceRequest.createChoiceRequestElements(ChatSessionContext(coroutineScope, chatSessionId)),
      menuItems = event.menuItems ?: emptyList(),
    )

    private val _status = MutableStateFlow(initialStatus)
    val status: StateFlow<StepStatus> = _status.asStateFlow()

    override val updateEventClass: KClass<ChoiceRequestUpdatedEvent> get() = ChoiceRequestUpdatedEvent::class

    override fun updateInternal(updateEvent: ChoiceRequestUpdatedEvent, sessionScope: CoroutineScope, sessionId: ChatSessionId) {
      super.updateInternal(updateEvent, sessionScope, sessionId)
      // As at creation, a null status counts as COMPLETED, so an update without a status marks the
      // block as done.
      _status.value = updateEvent.status ?: StepStatus.COMPLETED
    }
  }

  /**
   * File-edit block. It keeps its own copy of the scope and session id for the approval actions
   * and for the file-change view models created during updates, and it implements Revertable so
   * that the revert flag can be pushed down to each file change.
   */
  class EditViewModel(
    private val coroutineScope: CoroutineScope,
    private val chatSessionId: ChatSessionId,
    eventId: ChatSessionEventId,
    initialChanges: List<FileChangeViewModel>,
    initialDetails: String?,
    initialApprovalRequest: InputRequest?,
    initialStatus: StepStatus,
    initialMenuItems: List<MenuItem>,
  ) : AgentMessageBlockViewModel<FileChangesBlockUpdatedEvent>(coroutineScope, chatSessionId, eventId, initialMenuItems), Revertable {
    /**
     * Turns the event's raw changes into FileChangeState values and wraps each one in a new
     * FileChangeViewModel; getRequest supplies the pending approval request, if there is one.
     */
    constructor(
      eventId: ChatSessionEventId,
      event: FileChangesBlockUpdatedEvent,
      coroutineScope: CoroutineScope,
      chatSessionId: ChatSessionId
    ) : this(
      coroutineScope = coroutineScope,
      chatSessionId = chatSessionId,
      eventId = eventId,
      initialChanges = EventViewModelUpdaterUtils
        .createFileChanges(coroutineScope, chatSessionId, eventId, event.changes)
        .map { createFileChangeVm(it, coroutineScope) },
      initialDetails = event.details,
      initialApprovalRequest = event.getRequest(),
      initialStatus = event.status ?: StepStatus.COMPLETED,
      initialMenuItems = event.menuItems ?: emptyList(),
    )

    private val _approvalRequest = MutableStateFlow(initialApprovalRequest)

    /**
     * Recomputes the approval options whenever the request changes; a null request yields null
     * options.
     */
    private val _approvalActions: StateFlow<InputRequestOptions?> = _approvalRequest.mapState(coroutineScope) { request ->
      request?.let { createInputRequestOptions(it, coroutineScope, chatSessionId) }
    }
    fun approvalActions(): StateFlow<InputRequestOptions?> = _approvalActions

    private val _changes = MutableStateFlow(initialChanges)
    val changes: StateFlow<List<FileChangeViewModel>> = _changes.asStateFlow()
    private val _details = MutableStateFlow(initialDetails)
    val details: StateFlow<String?> = _details.asStateFlow()
    private val _status = MutableStateFlow(initialStatus)
    val status: StateFlow<StepStatus> = _status.asStateFlow()
    private val _isReverted = MutableStateFlow(false)
    override val isReverted: StateFlow<Boolean> = _isReverted.asStateFlow()

    override val updateEventClass: KClass<FileChangesBlockUpdatedEvent> get() = FileChangesBlockUpdatedEvent::class

    /**
     * Sets the block's flag and forwards the same value to every change currently in the list.
     * Changes that a later update creates come from createFileChangeVm and do not receive this
     * call.
     */
    override fun updateReverted(isReverted: Boolean) {
      _isReverted.value = isReverted
      changes.value.forEach { it.updateReverted(isReverted) }
    }

    /**
     * Approval, details and status are replaced outright, even by null, while the changes are
     * merged by returnUpdated so that view models for unchanged paths are kept. The
     * FileChangeState values use the session scope and id passed in, which update supplies from
     * the base constructor; new view models use this block's own scope.
     */
    override fun updateInternal(updateEvent: FileChangesBlockUpdatedEvent, sessionScope: CoroutineScope, sessionId: ChatSessionId) {
      super.updateInternal(updateEvent, sessionScope, sessionId)
      _approvalRequest.value = updateEvent.getRequest()
      _details.value = updateEvent.details
      _status.value = updateEvent.status ?: StepStatus.COMPLETED
      _changes.value = _changes.value.returnUpdated(
        EventViewModelUpdaterUtils.createFileChanges(sessionScope, sessionId, eventId, updateEvent.changes),
        coroutineScope
      )
    }
  }

  /**
   * Text block; each update replaces the whole text with the event's text instead of appending to
   * it.
   */
  class MarkdownViewModel(
    coroutineScope: CoroutineScope,
    chatSessionId: ChatSessionId,
    eventId: ChatSessionEventId,
    initialText: String,
    menuItems: List<MenuItem>,
  ) : AgentMessageBlockViewModel<MarkdownBlockUpdatedEvent>(coroutineScope, chatSessionId, eventId, menuItems) {
    constructor(
      eventId: ChatSessionEventId,
      event: MarkdownBlockUpdatedEvent,
      coroutineScope: CoroutineScope,
      chatSessionId: ChatSessionId
    ) : this(
      coroutineScope = coroutineScope,
      chatSessionId = chatSessionId,
      eventId = eventId,
      initialText = event.text,
      menuItems = event.menuItems ?: emptyList(),
    )

    private val _text = MutableStateFlow(initialText)
    val text: StateFlow<String> = _text.asStateFlow()

    override val updateEventClass: KClass<MarkdownBlockUpdatedEvent> get() = MarkdownBlockUpdatedEvent::class

    override fun updateInternal(updateEvent: MarkdownBlockUpdatedEvent, sessionScope: CoroutineScope, sessionId: ChatSessionId) {
      super.updateInternal(updateEvent, sessionScope, sessionId)
      _text.value = updateEvent.text
    }
  }

  /**
   * Block for a tool named by toolName. The name is fixed at creation, while approval, cancel,
   * status and details follow each update.
   */
  class McpViewModel(
    private val coroutineScope: CoroutineScope,
    private val chatSessionId: ChatSessionId,
    eventId: ChatSessionEventId,
    val toolName: String,
    initialStatus: StepStatus,
    initialDetails: String?,
    initialApprovalRequest: InputRequest?,
    initialCancelId: RequestId?,
    menuItems: List<MenuItem>,
  ) : AgentMessageBlockViewModel<McpBlockUpdatedEvent>(coroutineScope, chatSessionId, eventId, menuItems) {
    /**
     * The cancel request is reduced to its id wrapped in a RequestId; without a cancel request, no
     * cancel action is offered.
     */
    constructor(
      eventId: ChatSessionEventId,
      event: McpBlockUpdatedEvent,
      coroutineScope: CoroutineScope,
      chatSessionId: ChatSessionId
    ) : this(
      coroutineScope = coroutineScope,
      chatSessionId = chatSessionId,
      eventId = eventId,
      toolName = event.toolName,
      initialStatus = event.status ?: StepStatus.COMPLETED,
      initialDetails = event.details,
      initialApprovalRequest = event.getRequest(),
      initialCancelId = event.cancelRequest?.id?.let { RequestId(it) },
      menuItems = event.menuItems ?: emptyList(),
    )

    private val _approvalRequest = MutableStateFlow(initialApprovalRequest)
    private val _approvalActions: StateFlow<InputRequestOptions?> = _approvalRequest.mapState(coroutineScope) { request ->
      request?.let { createInputRequestOptions(it, coroutineScope, chatSessionId) }
    }
    fun approvalActions(): StateFlow<InputRequestOptions?> = _approvalActions

    private val _cancelRequestId = MutableStateFlow(initialCancelId)
    /**
     * A null id yields a null action, so an update without a cancel request removes the cancel
     * action.
     */
    private val _cancelAction: StateFlow<ActionWithIcon?> = _cancelRequestId.mapState(coroutineScope) { requestId ->
      requestId?.let { createCancelAction(it, coroutineScope, chatSessionId) }
    }
    fun cancelAction(): StateFlow<ActionWithIcon?> = _cancelAction

    private val _status = MutableStateFlow(initialStatus)
    val status: StateFlow<StepStatus> = _status.asStateFlow()
    private val _details = MutableStateFlow(initialDetails)
    val details: StateFlow<String?> = _details.asStateFlow()

    override val updateEventClass: KClass<McpBlockUpdatedEvent> get() = McpBlockUpdatedEvent::class

    override fun updateInternal(updateEvent: McpBlockUpdatedEvent, sessionScope: CoroutineScope, sessionId: ChatSessionId) {
      super.updateInternal(updateEvent, sessionScope, sessionId)
      _approvalRequest.value = updateEvent.getRequest()
      _cancelRequestId.value = updateEvent.cancelRequest?.id?.let { RequestId(it) }
      _status.value = updateEvent.status ?: StepStatus.COMPLETED
      _details.value = updateEvent.details
    }
  }

  /**
   * Question block; the title and the question are fixed. initialIsActive keeps its value from
   * creation and no update changes it, while isActive is the value that follows updates.
   */
  class QuestionViewModel(
    private val coroutineScope: CoroutineScope,
    val chatSessionId: ChatSessionId,
    eventId: ChatSessionEventId,
    val title: String,
    val question: String,
    val initialIsActive: Boolean,
    initialLetAgentDecideId: String,
    menuItems: List<MenuItem>
  ) : AgentMessageBlockViewModel<AskRequestUpdatedEvent>(coroutineScope, chatSessionId, eventId, menuItems) {
    /**
     * The ask request's id is also used as the let-agent-decide id. Only IN_PROGRESS counts as
     * active, so a null status means inactive here rather than COMPLETED.
     */
    constructor(
      eventId: ChatSessionEventId,
      event: AskRequestUpdatedEvent,
      coroutineScope: CoroutineScope,
      chatSessionId: ChatSessionId
    ) : this(
      coroutineScope = coroutineScope,
      chatSessionId = chatSessionId,
      eventId = eventId,
      title = event.title,
      question = event.askRequest.question,
      initialIsActive = event.status == StepStatus.IN_PROGRESS,
      initialLetAgentDecideId = event.askRequest.id,
      menuItems = event.menuItems ?: emptyList(),
    )

    private val _letAgentDecideId = MutableStateFlow(initialLetAgentDecideId)
    /**
     * Each new id produces a fresh callback that launches runLetAgentDecide with this block and
     * that id on the block's scope. Anyone holding the flow therefore invokes the latest id, and
     * calling the callback returns without waiting for the launched work.
     */
    private val _letAgentDecide: StateFlow<() -> Unit> = _letAgentDecideId.mapState(coroutineScope) { id ->
      {
        coroutineScope.launch {
          runLetAgentDecide(this@QuestionViewModel, id)
        }
      }
    }
    fun letAgentDecide(): StateFlow<() -> Unit> = _letAgentDecide

    private val _isActive = MutableStateFlow(initialIsActive)
    val isActive: StateFlow<Boolean> = _isActive.asStateFlow()

    override val updateEventClass: KClass<AskRequestUpdatedEvent> get() = AskRequestUpdatedEvent::class

    override fun updateInternal(updateEvent: AskRequestUpdatedEvent, sessionScope: CoroutineScope, sessionId: ChatSessionId) {
      super.updateInternal(updateEvent, sessionScope, sessionId)
      _letAgentDecideId.value = updateEvent.askRequest.id
      // Recomputed from each event, so any status other than IN_PROGRESS, including a missing one,
      // deactivates the question.
      _isActive.value = updateEvent.status == StepStatus.IN_PROGRESS
    }
  }

  /**
   * File-reading block, always marked as processing. Unlike EditViewModel, every update rebuilds
   * all FileViewModel instances from the event instead of reusing the old ones.
   */
  class ReadFilesViewModel(
    private val coroutineScope: CoroutineScope,
    private val chatSessionId: ChatSessionId,
    eventId: ChatSessionEventId,
    initialFiles: List<FileViewModel>,
    initialDetails: String?,
    initialApprovalRequest: InputRequest?,
    initialStatus: StepStatus,
    menuItems: List<MenuItem>,
  ) : AgentMessageBlockViewModel<ViewFilesBlockUpdatedEvent>(coroutineScope, chatSessionId, eventId, menuItems) {
    constructor(
      eventId: ChatSessionEventId,
      event: ViewFilesBlockUpdatedEvent,
      coroutineScope: CoroutineScope,
      chatSessionId: ChatSessionId
    ) : this(
      coroutineScope = coroutineScope,
      chatSessionId = chatSessionId,
      eventId = eventId,
      initialFiles = event.files.map { FileViewModel(ChatSessionContext(coroutineScope, chatSessionId), it) },
      initialDetails = event.details,
      initialApprovalRequest = event.getRequest(),
      initialStatus = event.status ?: StepStatus.COMPLETED,
      menuItems = event.menuItems ?: emptyList(),
    )

    override val isProcessingBlock: Boolean = true

    private val _approvalRequest = MutableStateFlow(initialApprovalRequest)
    private val _approvalActions: StateFlow<InputRequestOptions?> = _approvalRequest.mapState(coroutineScope) { request ->
      request?.let { createInputRequestOptions(it, coroutineScope, chatSessionId) }
    }
    fun approvalActions(): StateFlow<InputRequestOptions?> = _approvalActions

    private val _files = MutableStateFlow(initialFiles)
    val files: StateFlow<List<FileViewModel>> = _files.asStateFlow()
    private val _details = MutableStateFlow(initialDetails)
    val details: StateFlow<String?> = _details.asStateFlow()
    private val _status = MutableStateFlow(initialStatus)
    val status: StateFlow<StepStatus> = _status.asStateFlow()

    override val updateEventClass: KClass<ViewFilesBlockUpdatedEvent> get() = ViewFilesBlockUpdatedEvent::class

    override fun updateInternal(updateEvent: ViewFilesBlockUpdatedEvent, sessionScope: CoroutineScope, sessionId: ChatSessionId) {
      super.updateInternal(updateEvent, sessionScope, sessionId)
      _approvalRequest.value = updateEvent.getRequest()
      // Uses the scope and id passed to this call, which update supplies from the values this
      // block was built with.
      _files.value = updateEvent.files.map { FileViewModel(ChatSessionContext(sessionScope, sessionId), it) }
      _details.value = updateEvent.details
      _status.value = updateEvent.status ?: StepStatus.COMPLETED
    }
  }

  /**
   * Final result block with its text, the files it changed and a nullable cancelled flag that is
   * passed through exactly as the event gives it.
   */
  class ResultViewModel(
    private val coroutineScope: CoroutineScope,
    chatSessionId: ChatSessionId,
    eventId: ChatSessionEventId,
    cancelled: Boolean?,
    initialText: String,
    initialChanges: List<FileChangeViewModel>,
    menuItems: List<MenuItem>
  ) : AgentMessageBlockViewModel<ResultBlockUpdatedEvent>(coroutineScope, chatSessionId, eventId, menuItems), Revertable {
    constructor(
      eventId: ChatSessionEventId,
      event: ResultBlockUpdatedEvent,
      coroutineScope: CoroutineScope,
      chatSessionId: ChatSessionId
    ) : this(
      coroutineScope = coroutineScope,
      chatSessionId = chatSessionId,
      eventId = eventId,
      cancelled = event.cancelled,
      initialText = event.result,
      initialChanges = EventViewModelUpdaterUtils
        .createFileChanges(coroutineScope, chatSessionId, eventId, event.changes)
        .map { createFileChangeVm(it, coroutineScope) },
      menuItems = event.menuItems ?: emptyList()
    )

    private val _cancelled = MutableStateFlow(cancelled)
    val cancelled: StateFlow<Boolean?> = _cancelled.asStateFlow()
    private val _text = MutableStateFlow(initialText)
    val text: StateFlow<String> = _text.asStateFlow()
    private val _changes = MutableStateFlow(initialChanges)
    val changes: StateFlow<List<FileChangeViewModel>> = _changes.asStateFlow()
    private val _isReverted = MutableStateFlow(false)
    override val isReverted: StateFlow<Boolean> = _isReverted.asStateFlow()

    /**
     * Launches runRollbackAction for this session with this result block's own event id, on the
     * block's scope; the lambda returns before the rollback finishes.
     */
    val rollbackAction: () -> Unit = {
      coroutineScope.launch {
        runRollbackAction(chatSessionId, eventId)
      }
    }

    /**
     * Launches runOpenInEditorMd with the given tab title and markdown on the block's scope,
     * without waiting for it.
     */
    val openInEditorMd: (tabTitle: String, md: String) -> Unit = { title, content ->
      coroutineScope.launch {
        runOpenInEditorMd(chatSessionId, title, content)
      }
    }

    override val updateEventClass: KClass<ResultBlockUpdatedEvent> get() = ResultBlockUpdatedEvent::class

    override fun updateReverted(isReverted: Boolean) {
      _isReverted.value = isReverted
      changes.value.forEach { it.updateReverted(isReverted) }
    }

    /**
     * Text and cancelled are replaced, and changes are merged by path as in EditViewModel; the
     * base call handles the menu and the update time.
     */
    override fun updateInternal(updateEvent: ResultBlockUpdatedEvent, sessionScope: CoroutineScope, sessionId: ChatSessionId) {
      super.updateInternal(updateEvent, sessionScope, sessionId)
      _text.value = updateEvent.result
      _changes.value = _changes.value.returnUpdated(
        EventViewModelUpdaterUtils.createFileChanges(sessionScope, sessionId, eventId, updateEvent.changes),
        coroutineScope
      )
      _cancelled.value = updateEvent.cancelled
    }
  }

  /**
   * Terminal command block with approval, open-terminal and cancel actions plus the command, its
   * output, status and details.
   */
  class TerminalViewModel(
    private val coroutineScope: CoroutineScope,
    val chatSessionId: ChatSessionId,
    eventId: ChatSessionEventId,
    initialCommand: String,
    initialStatus: StepStatus,
    initialOutput: String?,
    initialDetails: String?,
    initialApprovalRequest: InputRequest?,
    initialOpenTerminalActionData: ActionWithIconData?,
    initialCancelActionId: RequestId?,
    menuItems: List<MenuItem>,
  ) : AgentMessageBlockViewModel<TerminalBlockUpdatedEvent>(coroutineScope, chatSessionId, eventId, menuItems) {
    /**
     * A null command becomes an empty string. An open-terminal request becomes ActionWithIconData
     * with a localized title and the terminal icon, keyed by the request's id.
     */
    constructor(
      eventId: ChatSessionEventId,
      event: TerminalBlockUpdatedEvent,
      coroutineScope: CoroutineScope,
      chatSessionId: ChatSessionId
    ) : this(
      coroutineScope = coroutineScope,
      chatSessionId = chatSessionId,
      eventId = eventId,
      initialCommand = event.command ?: "",
      initialStatus = event.status ?: StepStatus.COMPLETED,
      initialOutput = event.output,
      initialDetails = event.details,
      initialApprovalRequest = event.getRequest(),
      initialOpenTerminalActionData = event.openTerminal?.let {
        ActionWithIconData(
          title = AIAAgentsFrontendBundle.message("aia.agents.terminal.open.text"),
          iconKey = ActionIconKey.TERMINAL,
          requestId = RequestId(it.id),
        )
      },
      initialCancelActionId = event.cancelRequest?.id?.let { RequestId(it) },
      menuItems = event.menuItems ?: emptyList()
    )

    private val _approvalRequest = MutableStateFlow(initialApprovalRequest)
    private val _approvalActions: StateFlow<InputRequestOptions?> = _approvalRequest.mapState(coroutineScope) { request ->
      request?.let { createInputRequestOptions(it, coroutineScope, chatSessionId) }
    }
    fun approvalActions(): StateFlow<InputRequestOptions?> = _approvalActions

    private val _openTerminalActionData = MutableStateFlow(initialOpenTerminalActionData)
    private val _openTerminalAction: StateFlow<ActionWithIcon?> = _openTerminalActionData.mapState(coroutineScope) { data ->
      data?.let { createAction(it, coroutineScope, chatSessionId) }
    }
    fun openTerminalAction(): StateFlow<ActionWithIcon?> = _openTerminalAction

    private val _cancelRequestId = MutableStateFlow(initialCancelActionId)
    private val _cancelAction: StateFlow<ActionWithIcon?> = _cancelRequestId.mapState(coroutineScope) { requestId ->
      requestId?.let { createCancelAction(it, coroutineScope, chatSessionId) }
    }
    fun cancelAction(): StateFlow<ActionWithIcon?> = _cancelAction

    private val _command = MutableStateFlow(initialCommand)
    val command: StateFlow<String> = _command.asStateFlow()
    private val _status = MutableStateFlow(initialStatus)
    val status: StateFlow<StepStatus> = _status.asStateFlow()
    private val _output = MutableStateFlow(initialOutput)
    val output: StateFlow<String?> = _output.asStateFlow()
    private val _details = MutableStateFlow(initialDetails)
    val details: StateFlow<String?> = _details.asStateFlow()

    /**
     * Decided once, from the command at creation, through SafeCommandChecker.isReadOnly; a command
     * changed by a later update does not alter it.
     */
    override val isProcessingBlock: Boolean = SafeCommandChecker.isReadOnly(initialCommand)

    override val updateEventClass: KClass<TerminalBlockUpdatedEvent> get() = TerminalBlockUpdatedEvent::class

    override fun updateInternal(updateEvent: TerminalBlockUpdatedEvent, sessionScope: CoroutineScope, sessionId: ChatSessionId) {
      super.updateInternal(updateEvent, sessionScope, sessionId)
      // Rebuilt on every update, so an update without openTerminal removes the open-terminal
      // action.
      val openTerminalActionData = updateEvent.openTerminal?.let {
        ActionWithIconData(
          title = AIAAgentsFrontendBundle.message("aia.agents.terminal.open.text"),
          iconKey = ActionIconKey.TERMINAL,
          requestId = RequestId(it.id),
        )
      }
      _approvalRequest.value = updateEvent.getRequest()
      _openTerminalActionData.value = openTerminalActionData
      _cancelRequestId.value = updateEvent.cancelRequest?.id?.let { RequestId(it) }
      // Only a non-null command overwrites the current one, while a null output or null details
      // clear the old value. For example, an update with command = null and output = "done" keeps
      // the old command and shows the new output.
      updateEvent.command?.let { _command.value = it }
      _status.value = updateEvent.status ?: StepStatus.COMPLETED
      _output.value = updateEvent.output
      _details.value = updateEvent.details
    }
  }

  /**
   * Test run block; the name is fixed, and the result, the extended result, the status, the
   * details and both actions follow updates. initialDetails defaults to null so the primary
   * constructor may omit it.
   */
  class TestViewModel(
    private val coroutineScope: CoroutineScope,
    private val chatSessionId: ChatSessionId,
    eventId: ChatSessionEventId,
    val name: String,
    initialStatus: StepStatus,
    initialDetails: String? = null,
    initialApprovalRequest: InputRequest?,
    initialCancelId: RequestId?,
    initialResult: TestResult?,
    initialResultEx: TestResultEx?,
    menuItems: List<MenuItem>
  ) : AgentMessageBlockViewModel<TestRunBlockUpdatedEvent>(coroutineScope, chatSessionId, eventId, menuItems) {
    constructor(
      eventId: ChatSessionEventId,
      event: TestRunBlockUpdatedEvent,
      coroutineScope: CoroutineScope,
      chatSessionId: ChatSessionId
    ) : this(
      coroutineScope = coroutineScope,
      chatSessionId = chatSessionId,
      eventId = eventId,
      name = event.name,
      initialStatus = event.status ?: StepStatus.COMPLETED,
      initialDetails = event.details,
      initialApprovalRequest = event.getRequest(),
      initialCancelId = event.cancelRequest?.id?.let { RequestId(it) },
      initialResult = event.result,
      initialResultEx = event.resultEx,
      menuItems = event.menuItems ?: emptyList()
    )

    private val _approvalRequest = MutableStateFlow(initialApprovalRequest)
    private val _approvalActions: StateFlow<InputRequestOptions?> = _approvalRequest.mapState(coroutineScope) { request ->
      request?.let { createInputRequestOptions(it, coroutineScope, chatSessionId) }
    }
    fun approvalActions(): StateFlow<InputRequestOptions?> = _approvalActions

    private val _cancelRequestId = MutableStateFlow(initialCancelId)
    private val _cancelAction: StateFlow<ActionWithIcon?> = _cancelRequestId.mapState(coroutineScope) { requestId ->
      requestId?.let { createCancelAction(it, coroutineScope, chatSessionId) }
    }
    fun cancelAction(): StateFlow<ActionWithIcon?> = _cancelAction

    private val _status = MutableStateFlow(initialStatus)
    val status: StateFlow<StepStatus> = _status.asStateFlow()
    private val _details = MutableStateFlow(initialDetails)
    val details: StateFlow<String?> = _details.asStateFlow()
    private val _testResult = MutableStateFlow(initialResult)
    val result: StateFlow<TestResult?> = _testResult.asStateFlow()
    private val _testResultEx = MutableStateFlow(initialResultEx)
    val testResultEx: StateFlow<TestResultEx?> = _testResultEx.asStateFlow()

    override val updateEventClass: KClass<TestRunBlockUpdatedEvent> get() = TestRunBlockUpdatedEvent::class

    /**
     * Every field, including both result values, is replaced, so an update without a result clears
     * the previous one.
     */
    override fun updateInternal(updateEvent: TestRunBlockUpdatedEvent, sessionScope: CoroutineScope, sessionId: ChatSessionId) {
      super.updateInternal(updateEvent, sessionScope, sessionId)
      _approvalRequest.value = updateEvent.getRequest()
      _cancelRequestId.value = updateEvent.cancelRequest?.id?.let { RequestId(it) }
      _status.value = updateEvent.status ?: StepStatus.COMPLETED
      _details.value = updateEvent.details
      _testResult.value = updateEvent.result
      _testResultEx.value = updateEvent.resultEx
    }
  }

  /**
   * Block for the agent's thought text. Its status starts as IN_PROGRESS whatever the event says,
   * and only finishThinking sets COMPLETED; updates change the text and the chunk time but never
   * the status.
   */
  class ThinkingViewModel(
    private val coroutineScope: CoroutineScope,
    chatSessionId: ChatSessionId,
    eventId: ChatSessionEventId,
    initialText: String,
    menuItems: List<MenuItem>,
  ) : AgentMessageBlockViewModel<AgentThoughtBlockUpdatedEvent>(coroutineScope, chatSessionId, eventId, menuItems) {
    constructor(
      eventId: ChatSessionEventId,
      event: AgentThoughtBlockUpdatedEvent,
      coroutineScope: CoroutineScope,
      chatSessionId: ChatSessionId
    ) : this(
      coroutineScope = coroutineScope,
      chatSessionId = chatSessionId,
      eventId = eventId,
      initialText = event.text,
      menuItems = event.menuItems ?: emptyList(),
    )

    override val isProcessingBlock: Boolean = true
    private val _text = MutableStateFlow(initialText)
    val text: StateFlow<String> = _text.asStateFlow()
    private val _status = MutableStateFlow(StepStatus.IN_PROGRESS)
    val status: StateFlow<StepStatus> = _status.asStateFlow()
    /**
     * Start of the thinking interval. lastChunkTimeMillis starts equal to it, so before any update
     * the raw difference is 0 and the duration shows as 1.
     */
    private val startTimeMillis = System.currentTimeMillis()
    /**
     * Compose snapshot state rather than a StateFlow, so the derivedStateOf below recomputes
     * whenever an update writes a new time.
     */
    private val lastChunkTimeMillis = mutableLongStateOf(startTimeMillis)

    // Whole seconds between start and the last received chunk, at least 1
    val durationSeconds: State<Long> = derivedStateOf {
      // Integer division truncates: a start of 1000 and a last chunk at 3500 give 2500 / 1000 = 2,
      // while a gap of 800 ms gives 0 and falls back to 1.
      val diff = (lastChunkTimeMillis.value - startTimeMillis) / 1000
      if (diff > 0) {
        diff
      }
      else {
        1L
      }
    }

    override val updateEventClass: KClass<AgentThoughtBlockUpdatedEvent> get() = AgentThoughtBlockUpdatedEvent::class

    override fun updateInternal(updateEvent: AgentThoughtBlockUpdatedEvent, sessionScope: CoroutineScope, sessionId: ChatSessionId) {
      super.updateInternal(updateEvent, sessionScope, sessionId)
      // The text is replaced, not appended, and the chunk time moves to now, which lengthens
      // durationSeconds.
      _text.value = updateEvent.text
      lastChunkTimeMillis.value = System.currentTimeMillis()
    }

    /**
     * The only place where status leaves IN_PROGRESS; durationSeconds still measures up to the
     * last chunk, not up to this call.
     */
    fun finishThinking() {
      _status.value = StepStatus.COMPLETED
    }
  }

  /**
   * Generic tool block; the tool type is fixed at creation and decides isProcessingBlock.
   */
  class ToolViewModel(
    private val coroutineScope: CoroutineScope,
    val chatSessionId: ChatSessionId,
    eventId: ChatSessionEventId,
    initialText: String,
    initialStatus: StepStatus,
    initialDetails: String?,
    val toolType: ToolType?,
    initialApprovalRequest: InputRequest?,
    initialCancelId: RequestId?,
    menuItems: List<MenuItem>
  ) : AgentMessageBlockViewModel<ToolBlockUpdatedEvent>(coroutineScope, chatSessionId, eventId, menuItems) {
    constructor(
      eventId: ChatSessionEventId,
      event: ToolBlockUpdatedEvent,
      coroutineScope: CoroutineScope,
      chatSessionId: ChatSessionId
    ) : this(
      coroutineScope = coroutineScope,
      chatSessionId = chatSessionId,
      eventId = eventId,
      initialText = event.text,
      initialStatus = event.status ?: StepStatus.COMPLETED,
      initialDetails = event.details,
      toolType = event.toolType,
      initialApprovalRequest = event.getRequest(),
      initialCancelId = event.cancelRequest?.id?.let { RequestId(it) },
      menuItems = event.menuItems ?: emptyList()
    )

    /**
     * True only for Search and Read; any other tool type, or a null one, counts as not processing.
     */
    override val isProcessingBlock: Boolean = toolType == ToolType.Search || toolType == ToolType.Read

    private val _approvalRequest = MutableStateFlow(initialApprovalRequest)
    private val _approvalActions: StateFlow<InputRequestOptions?> = _approvalRequest.mapState(coroutineScope) { request ->
      request?.let { createInputRequestOptions(it, coroutineScope, chatSessionId) }
    }
    fun approvalActions(): StateFlow<InputRequestOptions?> = _approvalActions

    private val _cancelRequestId = MutableStateFlow(initialCancelId)
    private val _cancelAction: StateFlow<ActionWithIcon?> = _cancelRequestId.mapState(coroutineScope) { requestId ->
      requestId?.let { createCancelAction(it, coroutineScope, chatSessionId) }
    }

    private val _text = MutableStateFlow(initialText)
    val text: StateFlow<String> = _text.asStateFlow()
    private val _status = MutableStateFlow(initialStatus)
    val status: StateFlow<StepStatus> = _status.asStateFlow()
    private val _details = MutableStateFlow(initialDetails)
    val details: StateFlow<String?> = _details.asStateFlow()

    fun cancelAction(): StateFlow<ActionWithIcon?> = _cancelAction

    override val updateEventClass: KClass<ToolBlockUpdatedEvent> get() = ToolBlockUpdatedEvent::class

    /**
     * Approval, cancel, text, status and details are all replaced from the event, and a null
     * status becomes COMPLETED as in the other blocks.
     */
    override fun updateInternal(updateEvent: ToolBlockUpdatedEvent, sessionScope: CoroutineScope, sessionId: ChatSessionId) {
      super.updateInternal(updateEvent, sessionScope, sessionId)
      _approvalRequest.value = updateEvent.getRequest()
      _cancelRequestId.value = updateEvent.cancelRequest?.id?.let { RequestId(it) }
      _text.value = updateEvent.text
      _status.value = updateEvent.status ?: StepStatus.COMPLETED
      _details.value = updateEvent.details
    }

    // used for tests
    @TestOnly
    internal fun currentStateAsEvent(): ToolBlockUpdatedEvent = ToolBlockUpdatedEvent(
      null,
      getMenuItems(),
      text = _text.value,
      approvalRequest = _approvalRequest.value,
      cancelRequest = _cancelRequestId.value?.value?.let { ActionInputRequest(id = it) },
      status = _status.value,
      details = _details.value,
      toolType = toolType,
    )
  }
}

/**
 * One-line debug text for any block, for example "Markdown: 'hello'" for a text block holding
 * hello. The when is an expression over the sealed class, so each new subclass needs a branch here
 * or the file does not compile.
 */
internal fun AgentMessageBlockViewModel<*>.dump(): String = when (this) {
    is AgentMessageBlockViewModel.EditViewModel -> "Edit: ${changes.value.size} (status=${status.value})"
    is AgentMessageBlockViewModel.MarkdownViewModel -> "Markdown: '${text.value}'"
    is AgentMessageBlockViewModel.McpViewModel -> "Mcp: '${toolName}' (status=${status.value})"
    is AgentMessageBlockViewModel.ReadFilesViewModel ->
        "ReadFiles: ${files.value.joinToString(",") { it.file.relativePath }} (status=${status.value})"
    is AgentMessageBlockViewModel.ResultViewModel -> "Result: '${text.value}' (changes=${changes.value.size})"
    is AgentMessageBlockViewModel.TerminalViewModel -> "Terminal: '${command.value}' (status=${status.value})"
    is AgentMessageBlockViewModel.TestViewModel -> "Test: '${name}' - ${result.value} (status=${status.value})"
    is AgentMessageBlockViewModel.ThinkingViewModel ->
        "Thinking: '${text.value}' (status=${status.value}, duration=${durationSeconds.value}s)"
    is AgentMessageBlockViewModel.ToolViewModel ->
        "Tool: '${text.value}' (status=${status.value}, toolType=${toolType?.name})"
    is AgentMessageBlockViewModel.ChoiceRequestViewModel ->
        "Choice: '${title}' - [${choices.joinToString(",") { choice: ChoiceRequestElement -> "'${choice.name}'" }}] (status=${status.value})"
    is AgentMessageBlockViewModel.QuestionViewModel ->
        "Question: '${title}' - '${question}' (active=${isActive.value})"
}

// Reuses existing view models whose change paths match, creating new ones for the rest
private fun List<FileChangeViewModel>.returnUpdated(
    fileChangeStates: List<FileChangeState>,
    coroutineScope: CoroutineScope
): List<FileChangeViewModel> {
    // A change's identity is its pair of paths: a before path "a.kt" and an after path "b.kt" give
    // the key "a.kt - b.kt". A change that now targets a different path therefore gets a new view
    // model.
    fun getChangeKey(change: FileChange) = "${change.beforeRelativePath} - ${change.afterRelativePath}"

    // Built from the current value of each view model's change flow; if two view models share a
    // key, associateBy keeps the last one.
    val fileChangeVmByPath = associateBy { getChangeKey(it.change.value) }
    // The result follows the order of the new states. Old view models whose key no longer appears
    // are dropped, and two new states with the same key both map to the same reused view model.
    return fileChangeStates.map { newState ->
        val vm = fileChangeVmByPath[getChangeKey(newState.change)]
        if (vm != null) {
            // The same instance stays in the list and only its change data is replaced.
            vm.updateChange(newState.change)
            vm
        }
        else createFileChangeVm(newState, coroutineScope)
    }
}

/**
 * Copies the state's fields into a new FileChangeViewModel; the scope comes from the caller and
 * the session id from the state.
 */
fun createFileChangeVm(newState: FileChangeState, coroutineScope: CoroutineScope): FileChangeViewModel {
    return FileChangeViewModel(
        coroutineScope,
        newState.chatSessionId,
        newState.change,
        newState.showDiffCallback,
        newState.fileManipulationActions,
        newState.calculateLinesAddedAndRemoved
    )
}
