package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Хранилище токенов отображения блока сворачиваемой плашки.
 *
 * @property background Цвет заливки фона.
 * @property borderColor Цвет границы.
 * @property borderTin Толщина границы.
 * @property padding Отступ от краев контейнера до содержимого.
 */
data class CollapsiblePanelTokens(
  val background: Color = Color.Unspecified,
  val borderColor: Color = Color.Unspecified,
  val borderTin: Dp = 1.dp,
  val padding: Dp = 8.dp
)
