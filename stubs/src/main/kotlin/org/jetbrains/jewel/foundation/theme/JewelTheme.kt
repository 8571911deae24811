// Stand-in for Jewel's theme: one fixed light theme; colours and text style come from the locals ProvideJewelTheme sets.
package org.jetbrains.jewel.foundation.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.UUID
import org.jetbrains.jewel.foundation.GlobalColors
import org.jetbrains.jewel.foundation.GlobalMetrics
import org.jetbrains.jewel.foundation.LocalGlobalColors

interface JewelTheme {
  companion object {
    val globalColors: GlobalColors
      @Composable get() = LocalGlobalColors.current
    val globalMetrics = GlobalMetrics(rowHeight = 24.dp)
    val defaultTextStyle = TextStyle(fontSize = 13.sp, lineHeight = 16.sp)
    val contentColor: Color
      @Composable get() = LocalContentColor.current
    val isDark = false
    val instanceUuid: UUID = UUID.randomUUID()
  }
}

val LocalContentColor: ProvidableCompositionLocal<Color> = compositionLocalOf { noTheme() }

val LocalTextStyle: ProvidableCompositionLocal<TextStyle> = compositionLocalOf { noTheme() }

internal fun noTheme(): Nothing = error("No Jewel theme here: wrap the content in ProvideJewelTheme")

/** Gives [content] [color] both as content colour and as the colour of its text style. */
@Composable
internal fun ProvideContentColor(color: Color, content: @Composable () -> Unit) = CompositionLocalProvider(
  LocalContentColor provides color, LocalTextStyle provides LocalTextStyle.current.copy(color = color), content = content,
)
