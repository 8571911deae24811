/*
 * Holds a shadow's color and blur radius as one value-compared data object.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.views

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

internal data class ShadowLayer(val color: Color, val blurRadius: Dp)
