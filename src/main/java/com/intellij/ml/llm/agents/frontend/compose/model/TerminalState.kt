/*
 * A terminal either opens through a suspending action or is unavailable.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

sealed class TerminalState {
  class TerminalAvailable(val openAction: suspend () -> Unit) : TerminalState()
  object NotAvailable : TerminalState()
}
