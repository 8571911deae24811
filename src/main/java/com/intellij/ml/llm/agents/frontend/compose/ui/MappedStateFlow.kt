/*
 * Gives a StateFlow whose value is recomputed by a getter whenever a source StateFlow emits. It is
 * used where the value depends on state the getter reads itself, not on the emitted item.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * [getter] is run again, in [coroutineScope], each time [originalFlow] changes; its result is kept, so
 * readers see one stable value between changes.
 */
@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
internal class MappedStateFlow<T, M>(
  originalFlow: StateFlow<T>,
  coroutineScope: CoroutineScope,
  getter: () -> M,
) : StateFlow<M> {
  /**
   * Eagerly starts collecting at once in the scope. getter() also runs once here to seed the
   * initial value, before the source emits.
   */
  private val mapped = originalFlow.map { getter() }.stateIn(coroutineScope, SharingStarted.Eagerly, getter())

  override val value: M get() = mapped.value
  override val replayCache: List<M> get() = mapped.replayCache
  /**
   * This never returns, as StateFlow collection never completes; it ends only by cancellation.
   */
  override suspend fun collect(collector: FlowCollector<M>): Nothing = mapped.collect(collector)
}
