package com.intellij.ml.llm.aui.events.extensions

import com.intellij.ml.llm.aui.events.api.ApprovableBlockUpdatedEvent
import com.intellij.ml.llm.aui.events.api.InputRequest

/** The request the block waits on, or null when it waits on nothing. */
fun ApprovableBlockUpdatedEvent.getRequest(): InputRequest? = approvalRequest
