// Stand-in for Jewel's bridge text styles: the theme's default text style and a monospaced editor style.
package org.jetbrains.jewel.bridge.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import org.jetbrains.jewel.foundation.theme.JewelTheme

fun retrieveDefaultTextStyle(): TextStyle = JewelTheme.defaultTextStyle

fun retrieveEditorTextStyle(): TextStyle = JewelTheme.defaultTextStyle.copy(fontFamily = FontFamily.Monospace)
