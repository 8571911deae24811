/*
 * Sets up the theme as composition locals: the AIATheme function provides colors, metrics, icons,
 * fonts and a dropdown style to its content, and the AIATheme object reads them back. Each local
 * throws if it is read with no enclosing AIATheme call, so content that uses AIATheme.colors and
 * the like must be wrapped in it. The dropdown style copies Jewel's current colors, metrics and
 * menu style and replaces only the chevron icon.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.compositionLocalOf
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.icons.StandaloneIcons
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.styling.DropdownColors
import org.jetbrains.jewel.ui.component.styling.DropdownIcons
import org.jetbrains.jewel.ui.component.styling.DropdownMetrics
import org.jetbrains.jewel.ui.component.styling.DropdownStyle
import org.jetbrains.jewel.ui.component.styling.LocalDefaultDropdownStyle
import org.jetbrains.jewel.ui.component.styling.MenuStyle
import org.jetbrains.jewel.ui.icon.PathIconKey
import org.jetbrains.jewel.ui.theme.dropdownStyle

object AIATheme {
  val colors: AIAColors
    @Composable
    @ReadOnlyComposable
    get() = AIAThemeColorsProvider.current

  val metrics: AIAMetrics
    @Composable
    @ReadOnlyComposable
    get() = AIAThemeMetricsProvider.current

  val icons: AIAIcons
    @Composable
    @ReadOnlyComposable
    get() = AIAThemeIconsProvider.current

  val fonts: AIAFonts
    @Composable
    @ReadOnlyComposable
    get() = AIAThemeFontsProvider.current
}

/**
 * These use compositionLocalOf rather than the static variant, so only readers recompose when a
 * provided value changes; the default lambda throws, so a missing AIATheme fails at once instead
 * of giving silent defaults.
 */
val AIAThemeColorsProvider: ProvidableCompositionLocal<AIAColors> = compositionLocalOf { error("CompositionLocal named AIAThemeColorsProvider not provided") }
val AIAThemeMetricsProvider: ProvidableCompositionLocal<AIAMetrics> = compositionLocalOf { error("CompositionLocal named AIAThemeMetricsProvider not provided") }
val AIAThemeIconsProvider: ProvidableCompositionLocal<AIAIcons> = compositionLocalOf { error("CompositionLocal named AIAThemeIconsProvider not provided") }
val AIAThemeFontsProvider: ProvidableCompositionLocal<AIAFonts> = compositionLocalOf { error("CompositionLocal named AIAThemeFontsProvider not provided") }


@Composable
fun AIATheme(
    colors: AIAColors = AIAColors.defaultColors(),
    content: @Composable () -> Unit
) {
    // The defaults are built here on each composition, so defaultFonts and aiaDropdownStyle read
    // the Jewel theme that encloses this call. The dropdown style replaces Jewel's default for
    // dropdowns inside content that use the default style.
    CompositionLocalProvider(
        AIAThemeColorsProvider provides colors,
        AIAThemeMetricsProvider provides AIAMetrics.DEFAULT,
        AIAThemeIconsProvider provides AIAIcons.defaultIcons(),
        AIAThemeFontsProvider provides AIAFonts.defaultFonts(),
        LocalDefaultDropdownStyle provides aiaDropdownStyle(),
        content = content
    )
}

/**
 * Creates a custom default [DropdownStyle] for the AIA plugin, derived from the current JewelTheme style
 * to include up-to-date colors and metrics, but uses custom chevronDown icon.
 */
@Composable
private fun aiaDropdownStyle(): DropdownStyle {
    val colors: DropdownColors = JewelTheme.dropdownStyle.colors
    val metrics: DropdownMetrics = JewelTheme.dropdownStyle.metrics
    val menuStyle: MenuStyle = JewelTheme.dropdownStyle.menuStyle
    // Only chevronDown is set, and its SVG path is resolved against the StandaloneIcons class.
    val icons = DropdownIcons(
        chevronDown = PathIconKey("icons/chevronDown.svg", StandaloneIcons::class.java),
    )
    return DropdownStyle(colors, metrics, icons, menuStyle)
}
