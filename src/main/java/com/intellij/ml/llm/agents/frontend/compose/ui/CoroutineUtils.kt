/*
 * Derives read-only StateFlows from other StateFlows, either by mapping one source or by combining
 * two to four sources into one value kept current inside the caller's scope.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Passes the receiver, the scope and a lambda that applies mapper to value on to MappedStateFlow.
 */
fun <T, M> StateFlow<T>.mapState(coroutineScope: CoroutineScope, mapper: (T) -> M): StateFlow<M> {
  return MappedStateFlow(originalFlow = this, coroutineScope = coroutineScope) { mapper(value) }
}

fun <T1 : Any, T2 : Any, T3 : Any> combineState(
  cs: CoroutineScope,
  flow1: StateFlow<T1>,
  flow2: StateFlow<T2>,
  transform: (T1, T2) -> T3
): StateFlow<T3> {
  // The initial value is computed at once from the sources' current values, so it is readable
  // immediately; sources 2 and 3 with a summing transform read 5 before any emission, and Eagerly
  // keeps collecting until cs is cancelled.
  return combine(flow1, flow2, transform)
    .stateIn(cs, SharingStarted.Eagerly, initialValue = transform(flow1.value, flow2.value))
}

fun <T1 : Any, T2 : Any, T3 : Any, R : Any> combineState(
  cs: CoroutineScope,
  flow1: StateFlow<T1>,
  flow2: StateFlow<T2>,
  flow3: StateFlow<T3>,
  transform: (T1, T2, T3) -> R
): StateFlow<R> {
  return combine(flow1, flow2, flow3, transform)
    .stateIn(cs, SharingStarted.Eagerly, initialValue = transform(flow1.value, flow2.value, flow3.value))
}

fun <T1 : Any, T2 : Any, T3 : Any, T4 : Any, R : Any> combineState(
  cs: CoroutineScope,
  flow1: StateFlow<T1>,
  flow2: StateFlow<T2>,
  flow3: StateFlow<T3>,
  flow4: StateFlow<T4>,
  transform: (T1, T2, T3, T4) -> R
): StateFlow<R> {
  return combine(flow1, flow2, flow3, flow4, transform)
    .stateIn(cs, SharingStarted.Eagerly, initialValue = transform(flow1.value, flow2.value, flow3.value, flow4.value))
}
