/*
 * Sets up a sandbox editor for a markdown message block. A sample markdown document seeds an event
 * held in remembered state, a labeled text area rewrites that event's text, and each new event
 * value is passed on to the caller.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.events

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow

import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.AgentMessageBlockType
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.SandboxLabeledTextArea
import com.intellij.ml.llm.agents.frontend.compose.ui.sandbox.rememberSandboxBlockEvent
import com.intellij.ml.llm.aui.events.api.MarkdownBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.MessageBlockUpdatedEvent

import org.intellij.lang.annotations.Language

/**
 * No trimIndent is applied, so each line keeps its leading spaces; the sample covers all six
 * heading levels, inline code and both list kinds.
 */
@Language("Markdown")
const val initialText = """
  # Title H1
  I'll help you write a function to calculate the median from an array. The median is the middle value when the array is sorted. If the array has an even number of elements (Paragraph text)
  ## Title H2
  Paragraph text I'll help you write a function to calculate 
  ### H3
  Paragraph text I'll help you write a function to calculate 
  #### H4
  Paragraph text I'll help you write a function to calculate 
  ##### H5
  Paragraph text I'll help you write a function to calculate 
  ###### H6
  Paragraph text I'll help you write a function to calculate 
  `cameraObject` Paragraph text with mention
  
  List items:
  1. Ordered list
  2. Ordered list
  3. Ordered list
  
  List items:
  * Unordered list
  * Unordered list
  * Unordered list
"""

@Composable
fun SandboxMarkdownBlockConfiguration(onBlockEvent: (MessageBlockUpdatedEvent) -> Unit) {
  val markdownEvent = rememberSandboxBlockEvent(
    type = AgentMessageBlockType.Markdown,
    initialEvent = MarkdownBlockUpdatedEvent(text = initialText)
  )
  val text = markdownEvent.value.text

  // Each edit replaces the whole event with a copy, so other fields stay unchanged and the flow
  // below sees a new value.
  SandboxLabeledTextArea("Markdown text:", text, onValueChange = { newText ->
    markdownEvent.value = markdownEvent.value.copy(text = newText)
  })

  // Forward every change of the edited event to the caller
  LaunchedEffect(Unit) {
    // The effect is keyed on Unit, so it starts once. snapshotFlow emits the initial event first
    // and then drops values equal to the previous one.
    snapshotFlow { markdownEvent.value }.collect { onBlockEvent(it) }
  }
}
