/*
 * Gives request identifier strings their own type, stored as a plain String.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

import kotlin.jvm.JvmInline

@JvmInline
value class RequestId(val value: String)
