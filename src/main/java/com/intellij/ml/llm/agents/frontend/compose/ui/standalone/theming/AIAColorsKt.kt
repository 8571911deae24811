@file:JvmName("AIAColorsKt")

package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.ui.graphics.Color

/**
 * Each helper returns the primary variant when primary is true, otherwise the secondary one.
 */
fun ButtonColors.pressed(primary: Boolean): Color = if (primary) primaryPressedColor else secondPressedColor
fun ButtonColors.hovered(primary: Boolean): Color = if (primary) primaryHoveredColor else secondHoveredColor
fun ButtonColors.background(primary: Boolean): Color = if (primary) primaryBackgroundColor else secondBackgroundColor
/**
 * Primary text is always white, whatever the theme's textColor is.
 */
fun ButtonColors.text(primary: Boolean): Color = if (primary) Color.White else textColor
