/*
 * Persists sandbox choices in the IDE's application-wide PropertiesComponent: the selected block
 * type, and one JSON-encoded event per block type. Each helper reads the stored value once when
 * first composed. It then writes every later change back through a snapshotFlow collected in a
 * LaunchedEffect, so the state returned is a plain MutableState and callers just assign to it.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import com.intellij.ide.util.PropertiesComponent
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent
import kotlinx.serialization.json.Json

/**
 * The stored value is the enum constant's name.
 */
private const val TypeKey = "A2ASandboxEventType"
/**
 * The block type's name is appended, giving one key per type.
 */
private const val BlockEventKeyPrefix = "A2ASandboxBlockEvent_"

/**
 * A wrapper for [remember]
 * It saves state in [PropertiesComponent]
 * */
@Composable
fun rememberSandboxEventType(): MutableState<AgentMessageBlockType> {
  // Read once per composition. A missing, empty or unknown stored name falls back to Markdown,
  // because valueOf throws on names it does not know.
  val initialType: AgentMessageBlockType = remember {
    try {
      PropertiesComponent.getInstance().getValue(TypeKey, "").let { value ->
        if (value.isNotEmpty()) AgentMessageBlockType.valueOf(value)
        else AgentMessageBlockType.Markdown
      }
    }
    catch (e: Exception) {
      AgentMessageBlockType.Markdown
    }
  }
  // A separate state is built from the restored value so that assignments by callers are observed
  // by snapshotFlow.
  val type = remember { mutableStateOf(initialType) }
  // snapshotFlow emits the current value first, so the initial type is written back at once, then
  // again on every change.
  LaunchedEffect(Unit) {
    snapshotFlow { type.value }.collect {
      // This writes on every distinct value, including the first.
      PropertiesComponent.getInstance().setValue(TypeKey, it.name)
    }
  }
  return type
}

/**
 * A wrapper for [remember]
 * It saves state in [PropertiesComponent]
 * @property type - a type of a message block related to the saved event
 * @param initialEvent - a default event for the type
 * @param skipRestore - skip state restoration from persistence
 * */
@Composable
fun <T : MessageBlockUpdatedEvent> rememberSandboxBlockEvent(type: AgentMessageBlockType,
                                                             initialEvent: T,
                                                             skipRestore: Boolean = false): MutableState<T> {
  // Restoration runs once per initialEvent and skipRestore pair, not on every recomposition.
  val restoredEvent = remember(initialEvent, skipRestore) {
    // With skipRestore, storage is not read. The save effect below then writes initialEvent,
    // replacing whatever was stored for this type.
    if (skipRestore) initialEvent
    else {
      try {
        // There is one key per block type; for example, Tool is stored under
        // A2ASandboxBlockEvent_Tool. JSON that fails to decode falls back to initialEvent.
        PropertiesComponent.getInstance().getValue(BlockEventKeyPrefix + type.name, "").let { value ->
          if (value.isNotEmpty()) Json.decodeFromString(MessageBlockUpdatedEvent.serializer(), value) as T
          else initialEvent
        }
      }
      catch (e: Exception) {
        initialEvent
      }
    }
  }
  // A new initialEvent rebuilds this state from the restored value, dropping edits made to the old
  // one.
  val blockEvent = remember(initialEvent) { mutableStateOf(restoredEvent) }
  // Restarts when type changes, so later edits are saved under the new type's key.
  LaunchedEffect(type) {
    snapshotFlow { blockEvent.value }.collect {
      // Each change is re-encoded in full and overwrites the previous JSON for the type.
      PropertiesComponent.getInstance().setValue(
        BlockEventKeyPrefix + type.name,
        Json.encodeToString(MessageBlockUpdatedEvent.serializer(), it)
      )
    }
  }
  return blockEvent
}
