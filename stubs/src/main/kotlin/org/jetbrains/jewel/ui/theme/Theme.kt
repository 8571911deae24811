// Stand-in for Jewel's theme styles and theme provider: the light default style of each control.
@file:OptIn(ExperimentalFoundationApi::class)

package org.jetbrains.jewel.ui.theme

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipPlacement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import kotlin.time.Duration.Companion.milliseconds
import org.jetbrains.jewel.foundation.LocalGlobalColors
import org.jetbrains.jewel.foundation.Palette
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.foundation.theme.LocalTextStyle
import org.jetbrains.jewel.ui.component.styling.*
import org.jetbrains.jewel.ui.icons.AllIconsKeys

private val iconButton = IconButtonStyle(
  IconButtonColors(Palette.hover, Palette.press), IconButtonMetrics(DpSize(24.dp, 24.dp), 1.dp, CornerSize(4.dp)),
)
private val link = LinkStyle(LinkColors(Palette.accent, Palette.grey))
private val tooltip = TooltipStyle(
  TooltipColors(Color(0xFFFFFFFF), Palette.text, Palette.border),
  TooltipMetrics(
    PaddingValues(8.dp, 6.dp), 500.milliseconds, CornerSize(4.dp), 1.dp, 0.dp, TooltipPlacement.CursorPoint(DpOffset(0.dp, 16.dp)),
  ),
)
private val progress = CircularProgressStyle(Palette.info, 16.dp)

internal val DefaultMenuStyle = MenuStyle(
  isDark = false,
  colors = MenuColors(Color.White, Palette.border, Palette.hover, Color(0xFFD5E1FF)),
  metrics = MenuMetrics(
    CornerSize(6.dp), PaddingValues(6.dp), PaddingValues(vertical = 4.dp), DpOffset(0.dp, 2.dp), 0.dp, 1.dp,
    MenuItemMetrics(
      CornerSize(4.dp), PaddingValues(horizontal = 4.dp), PaddingValues(horizontal = 8.dp, vertical = 2.dp),
      PaddingValues(horizontal = 8.dp), PaddingValues(), 1.dp, 7.dp, 16.dp, 24.dp,
    ),
    SubmenuMetrics(),
  ),
  icons = MenuIcons(),
)

private val dropdown = Palette.run {
  val w = Color.White
  DropdownStyle(
    DropdownColors(w, panel, w, press, hover, text, grey, text, text, text, border, border, accent, info, info, info, grey, info, text, text),
    DropdownMetrics(DpSize(16.dp, 16.dp), DpSize(108.dp, 28.dp), CornerSize(4.dp), PaddingValues(start = 8.dp, end = 4.dp), 1.dp),
    DropdownIcons(AllIconsKeys.General.ChevronDown),
    DefaultMenuStyle,
  )
}

/**
 * These getters return fixed light styles that are not composable and ignore any provided theme,
 * unlike Jewel, whose theme style accessors are composable and read the style that the enclosing
 * theme provides, so dark or custom styling never reaches them here.
 */
val JewelTheme.Companion.iconButtonStyle: IconButtonStyle
  get() = iconButton
val JewelTheme.Companion.linkStyle: LinkStyle
  get() = link
val JewelTheme.Companion.tooltipStyle: TooltipStyle
  get() = tooltip
val JewelTheme.Companion.circularProgressStyle: CircularProgressStyle
  get() = progress
val JewelTheme.Companion.dropdownStyle: DropdownStyle
  @Composable get() = LocalDefaultDropdownStyle.current

/** Provides the light theme to [content]; every Jewel control and JewelTheme read needs it above them. */
@Composable
fun ProvideJewelTheme(content: @Composable () -> Unit) = CompositionLocalProvider(
  LocalGlobalColors provides Palette.light,
  LocalContentColor provides Palette.text,
  LocalTextStyle provides JewelTheme.defaultTextStyle,
  LocalDefaultDropdownStyle provides dropdown,
  content = content,
)
