package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import com.intellij.ml.llm.aui.events.api.ItemStatus

/**
 * Представление пункта плана для редактирования в UI.
 *
 * @property description Текущее описание пункта.
 * @property status Текущий статус выполнения.
 */
internal data class EditablePlanItem(
  val description: String,
  val status: ItemStatus,
)
