// Stand-in for Jewel's orientation, outline kind and typography.
package org.jetbrains.jewel.ui

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.jetbrains.jewel.foundation.theme.JewelTheme

enum class Orientation { Horizontal, Vertical }

/**
 * Only None here; Jewel's Outline also has Error and Warning.
 */
enum class Outline { None }

object Typography {
  val regular = JewelTheme.defaultTextStyle
  val medium = regular.copy(fontSize = 12.sp, lineHeight = 15.sp)
  val labelTextStyle = regular
  val h4TextStyle = regular.copy(fontSize = 14.sp, lineHeight = 18.sp, fontWeight = FontWeight.Bold)
}

val JewelTheme.Companion.typography: Typography
  get() = Typography
