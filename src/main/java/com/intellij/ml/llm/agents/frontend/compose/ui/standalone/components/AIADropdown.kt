/*
 * Builds a three-dots dropdown on Jewel's Dropdown by putting theme-derived values into
 * composition locals. AIAThreeDotsDropdown provides a GlobalColors copy with the plain focused
 * outline unset, plus a DropdownStyle from AIADropdownStyle. It then reads that style back from
 * LocalAIADropdownStyle and hands it to Dropdown. Both helpers read JewelTheme, so they must run
 * inside a composition where a Jewel theme is set. The style keeps the theme's content and icon
 * tints but makes backgrounds and borders transparent, drops padding and minimum size, and reuses
 * the theme's menu style with a few metrics changed.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import org.jetbrains.jewel.foundation.GlobalColors
import org.jetbrains.jewel.foundation.LocalGlobalColors
import org.jetbrains.jewel.foundation.OutlineColors
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.Outline
import org.jetbrains.jewel.ui.component.Dropdown
import org.jetbrains.jewel.ui.component.MenuScope
import org.jetbrains.jewel.ui.component.styling.DropdownColors
import org.jetbrains.jewel.ui.component.styling.DropdownIcons
import org.jetbrains.jewel.ui.component.styling.DropdownMetrics
import org.jetbrains.jewel.ui.component.styling.DropdownStyle
import org.jetbrains.jewel.ui.component.styling.MenuItemMetrics
import org.jetbrains.jewel.ui.component.styling.MenuMetrics
import org.jetbrains.jewel.ui.component.styling.MenuStyle
import org.jetbrains.jewel.ui.theme.dropdownStyle

/**
 * With the default content, which is an empty lambda, the box adds nothing of its own, so the
 * style's chevronDown icon, set to moreVertical, is the part that shows the trigger.
 */
@Composable
fun AIAThreeDotsDropdown(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    menuModifier: Modifier = Modifier,
    outline: Outline = Outline.None,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    menuContent: MenuScope.() -> Unit,
    content: @Composable BoxScope.() -> Unit = AIADropdownBoxContent,
) {
    // Neither provided value is remembered, so both are rebuilt on every recomposition of this
    // function. Everything composed inside, menuContent included, sees the altered global colors.
    CompositionLocalProvider(
        LocalGlobalColors provides NoOutlineFocusGlobalColor(),
        LocalAIADropdownStyle provides AIADropdownStyle()
    ) {
        // Reading the local picks up the style provided just above. Outside such a provider, the
        // local's default would throw instead.
        Dropdown(
            modifier = modifier,
            enabled = enabled,
            menuModifier = menuModifier,
            outline = outline,
            interactionSource = interactionSource,
            style = LocalAIADropdownStyle.current,
            menuContent = menuContent,
            content = content
        )
    }
}

// Theme global colors with the plain focus outline hidden.
@Composable
fun NoOutlineFocusGlobalColor(): GlobalColors {
    // Only outlines.focused is replaced, with Color.Unspecified. Borders, text, panelBackground
    // and the warning and error outlines pass through, so a focused control in a warning or error
    // state still gets its colored outline.
    val colors = JewelTheme.globalColors

    return GlobalColors(
        borders = colors.borders,
        outlines = OutlineColors(
            focused = Color.Unspecified,
            focusedWarning = colors.outlines.focusedWarning,
            focusedError = colors.outlines.focusedError,
            warning = colors.outlines.warning,
            error = colors.outlines.error
        ),
        text = colors.text,
        panelBackground = colors.panelBackground
    )
}
// Borderless, transparent dropdown showing a "more" icon instead of the chevron.
@Composable
fun AIADropdownStyle(): DropdownStyle {
    val style = JewelTheme.dropdownStyle
    // These are the theme's dropdown metrics. Only arrowMinSize and cornerSize carry over into the
    // returned metrics.
    val metrics = style.metrics
    // The menu style copies the theme's menu style except for two values. contentPadding is fixed
    // at 8.dp on all sides, and selectableCornerSize takes the dropdown's cornerSize instead of
    // the menu item's own value.
    val innerMenuStyle = MenuStyle(
        isDark = style.menuStyle.isDark,
        colors = style.menuStyle.colors,
        metrics = MenuMetrics(
            cornerSize = style.menuStyle.metrics.cornerSize,
            menuMargin = style.menuStyle.metrics.menuMargin,
            contentPadding = PaddingValues(8.dp),
            offset = style.menuStyle.metrics.offset,
            shadowSize = style.menuStyle.metrics.shadowSize,
            borderWidth = style.menuStyle.metrics.borderWidth,
            itemMetrics = MenuItemMetrics(
                selectableCornerSize = style.metrics.cornerSize,
                outerPadding = style.menuStyle.metrics.itemMetrics.outerPadding,
                contentPadding = style.menuStyle.metrics.itemMetrics.contentPadding,
                separatorPadding = style.menuStyle.metrics.itemMetrics.separatorPadding,
                keybindingsPadding = style.menuStyle.metrics.itemMetrics.keybindingsPadding,
                separatorThickness = style.menuStyle.metrics.itemMetrics.separatorThickness,
                separatorHeight = style.menuStyle.metrics.itemMetrics.separatorHeight,
                iconSize = style.menuStyle.metrics.itemMetrics.iconSize,
                minHeight = style.menuStyle.metrics.itemMetrics.minHeight),
            submenuMetrics = style.menuStyle.metrics.submenuMetrics
        ),
        icons = style.menuStyle.icons
    )

    // Every background and border color becomes Transparent, while content and icon tints follow
    // the theme. minSize 0×0, zero contentPadding and zero borderWidth let the control shrink
    // toward its arrow area, which is still bounded by the theme's arrowMinSize.
    return DropdownStyle(
        colors = DropdownColors(
            backgroundFocused = Color.Transparent,
            backgroundPressed = Color.Transparent,
            backgroundHovered = Color.Transparent,
            backgroundDisabled = Color.Transparent,
            border = Color.Transparent,
            content = style.colors.content,
            contentDisabled = style.colors.contentDisabled,
            contentFocused = style.colors.contentFocused,
            contentPressed = style.colors.contentPressed,
            contentHovered = style.colors.contentHovered,
            borderFocused = Color.Transparent,
            borderPressed = Color.Transparent,
            borderHovered = Color.Transparent,
            borderDisabled = Color.Transparent,
            background = Color.Transparent,
            iconTint = style.colors.iconTint,
            iconTintDisabled = style.colors.iconTintDisabled,
            iconTintFocused = style.colors.iconTintFocused,
            iconTintPressed = style.colors.iconTintPressed,
            iconTintHovered = style.colors.iconTintHovered
        ),
        metrics = DropdownMetrics(
            arrowMinSize = metrics.arrowMinSize,
            minSize = DpSize(0.dp, 0.dp),
            cornerSize = metrics.cornerSize,
            contentPadding = PaddingValues(0.dp),
            borderWidth = 0.dp),
        icons = DropdownIcons(
            chevronDown = AIATheme.icons.moreVertical,
        ),
        menuStyle = innerMenuStyle
    )
}

/**
 * The default lambda calls error, so reading this local with no value provided throws an
 * IllegalStateException at composition time. Being static, a newly provided value recomposes the
 * whole subtree under the provider rather than only its readers.
 */
val LocalAIADropdownStyle: ProvidableCompositionLocal<DropdownStyle> = staticCompositionLocalOf<DropdownStyle> {
    error("No UndecoratedDropdownStyle provided. Have you forgotten the theme?")
}

/**
 * Shared empty content used as the default trigger body.
 */
internal val AIADropdownBoxContent: @Composable BoxScope.() -> Unit = { }
