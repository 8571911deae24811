package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

/**
 * Маркер DSL для sandbox-построителей событий блоков/задач.
 */
@DslMarker
internal annotation class SandboxEventDsl
