// Stand-in for Jewel's global colours and metrics (one light palette) and its experimental-API marker.
package org.jetbrains.jewel.foundation

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import org.jetbrains.jewel.foundation.theme.noTheme

annotation class ExperimentalJewelApi

class GlobalColors(val borders: BorderColors, val outlines: OutlineColors, val text: TextColors, val panelBackground: Color)

class BorderColors(val normal: Color)

class OutlineColors(val focused: Color, val focusedWarning: Color, val focusedError: Color, val warning: Color, val error: Color)

class TextColors(val disabled: Color, val info: Color)

class GlobalMetrics(val rowHeight: Dp)

val LocalGlobalColors: ProvidableCompositionLocal<GlobalColors> = staticCompositionLocalOf { noTheme() }

/** The light palette every control of the stand-in draws with. */
internal object Palette {
  val text = Color(0xFF1E1F22)
  val grey = Color(0xFF8C8C8C)
  val info = Color(0xFF6C707E)
  val border = Color(0xFFC9CCD6)
  val accent = Color(0xFF3574F0)
  val hover = Color(0xFFE4E6EB)
  val press = Color(0xFFCDD0D6)
  val panel = Color(0xFFF7F8FA)
  val warning = Color(0xFFE5A000)
  val error = Color(0xFFE55765)
  val light = GlobalColors(
    BorderColors(border), OutlineColors(accent, warning, error, warning, error), TextColors(grey, info), panel,
  )
}
