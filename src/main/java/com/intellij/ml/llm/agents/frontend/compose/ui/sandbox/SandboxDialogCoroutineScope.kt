package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

/**
 * Сервис уровня проекта, предоставляющий корутин-скоп для sandbox-диалогов.
 */
@Service(Service.Level.PROJECT)
internal class SandboxDialogCoroutineScope(
  val cs: CoroutineScope,
)
