// Stand-in for Jewel's dropdown and menu styles: the colours and sizes Dropdown and PopupMenu draw with.
package org.jetbrains.jewel.ui.component.styling

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.DpSize
import org.jetbrains.jewel.foundation.theme.noTheme
import org.jetbrains.jewel.ui.icon.IconKey

class DropdownStyle(val colors: DropdownColors, val metrics: DropdownMetrics, val icons: DropdownIcons, val menuStyle: MenuStyle)

/** Each group is in the order normal, disabled, focused, pressed, hovered. */
class DropdownColors(
  val background: Color, val backgroundDisabled: Color, val backgroundFocused: Color, val backgroundPressed: Color, val backgroundHovered: Color,
  val content: Color, val contentDisabled: Color, val contentFocused: Color, val contentPressed: Color, val contentHovered: Color,
  val border: Color, val borderDisabled: Color, val borderFocused: Color, val borderPressed: Color, val borderHovered: Color,
  val iconTint: Color, val iconTintDisabled: Color, val iconTintFocused: Color, val iconTintPressed: Color, val iconTintHovered: Color,
)

class DropdownMetrics(val arrowMinSize: DpSize, val minSize: DpSize, val cornerSize: CornerSize, val contentPadding: PaddingValues, val borderWidth: Dp)

class DropdownIcons(val chevronDown: IconKey)

val LocalDefaultDropdownStyle: ProvidableCompositionLocal<DropdownStyle> = staticCompositionLocalOf { noTheme() }

class MenuStyle(val isDark: Boolean, val colors: MenuColors, val metrics: MenuMetrics, val icons: MenuIcons)

class MenuColors(val background: Color, val border: Color, val itemBackgroundHovered: Color, val itemBackgroundSelected: Color)

/**
 * This class is empty here, whereas Jewel's MenuIcons holds the chevron icon shown beside submenu
 * items.
 */
class MenuIcons

class MenuMetrics(
  val cornerSize: CornerSize, val menuMargin: PaddingValues, val contentPadding: PaddingValues, val offset: DpOffset,
  val shadowSize: Dp, val borderWidth: Dp, val itemMetrics: MenuItemMetrics, val submenuMetrics: SubmenuMetrics,
)

/**
 * This class is empty here, whereas Jewel's SubmenuMetrics holds the offset at which a submenu
 * opens.
 */
class SubmenuMetrics

class MenuItemMetrics(
  val selectableCornerSize: CornerSize, val outerPadding: PaddingValues, val contentPadding: PaddingValues,
  val separatorPadding: PaddingValues, val keybindingsPadding: PaddingValues, val separatorThickness: Dp,
  val separatorHeight: Dp, val iconSize: Dp, val minHeight: Dp,
)
