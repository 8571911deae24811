// Stand-in for Jewel's menus: PopupMenu lists what a MenuScope builder adds; Dropdown and ListComboBox open one to pick from.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.ProvideContentColor
import org.jetbrains.jewel.ui.Outline
import org.jetbrains.jewel.ui.component.styling.DropdownStyle
import org.jetbrains.jewel.ui.component.styling.MenuStyle
import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.jewel.ui.theme.DefaultMenuStyle
import org.jetbrains.jewel.ui.theme.dropdownStyle

/** Collects the entries of a menu; each is drawn with the menu's style and may close the menu. */
class MenuScope internal constructor() {
  internal val entries = mutableListOf<@Composable (MenuStyle, () -> Unit) -> Unit>()

  fun passiveItem(content: @Composable () -> Unit) {
    entries.add { _, _ -> content() }
  }

  fun selectableItem(selected: Boolean, onClick: () -> Unit, iconKey: IconKey? = null, content: @Composable () -> Unit) {
    entries.add { style, close -> MenuItem(style, selected, iconKey, { onClick(); close() }, content) }
  }
}

fun MenuScope.separator() {
  entries.add { style, _ ->
    val m = style.metrics.itemMetrics
    Box(Modifier.fillMaxWidth().height(m.separatorHeight).padding(m.separatorPadding), contentAlignment = Alignment.Center) {
      Box(Modifier.fillMaxWidth().height(m.separatorThickness).background(style.colors.border))
    }
  }
}

fun <T> MenuScope.items(items: List<T>, isSelected: (T) -> Boolean, onItemClick: (T) -> Unit, content: @Composable (T) -> Unit) =
  items.forEach { selectableItem(isSelected(it), { onItemClick(it) }) { content(it) } }

fun MenuScope.items(count: Int, isSelected: (Int) -> Boolean, onItemClick: (Int) -> Unit, content: @Composable (Int) -> Unit) =
  items(List(count) { it }, isSelected, onItemClick, content)

@Composable
private fun MenuItem(style: MenuStyle, selected: Boolean, iconKey: IconKey?, onClick: () -> Unit, content: @Composable () -> Unit) {
  val m = style.metrics.itemMetrics
  val source = remember { MutableInteractionSource() }
  val hovered by source.collectIsHoveredAsState()
  val background = when {
    hovered -> style.colors.itemBackgroundHovered
    selected -> style.colors.itemBackgroundSelected
    else -> Color.Transparent
  }
  // Items here react only to hover and clicks, whereas Jewel's menus also move a highlight between
  // items with the arrow keys.
  Row(
    Modifier.fillMaxWidth().padding(m.outerPadding).defaultMinSize(minHeight = m.minHeight)
      .background(background, RoundedCornerShape(m.selectableCornerSize))
      .clickable(source, null, onClick = onClick).padding(m.contentPadding),
    horizontalArrangement = Arrangement.spacedBy(6.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    iconKey?.let { Icon(it, null, Modifier.size(m.iconSize)) }
    content()
  }
}

/** Places the menu below its anchor (above when there is no room), aligned to it horizontally. */
private class MenuPosition(val alignment: Alignment.Horizontal, val gap: Int) : PopupPositionProvider {
  override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize): IntOffset {
    val x = anchorBounds.left + alignment.align(popupContentSize.width, anchorBounds.width, layoutDirection)
    val below = anchorBounds.bottom + gap
    val y = if (below + popupContentSize.height <= windowSize.height) below else anchorBounds.top - gap - popupContentSize.height
    return IntOffset(x.coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0)), y.coerceAtLeast(0))
  }
}

@Composable
fun PopupMenu(
  onDismissRequest: () -> Boolean,
  horizontalAlignment: Alignment.Horizontal,
  modifier: Modifier = Modifier,
  style: MenuStyle = DefaultMenuStyle,
  content: MenuScope.() -> Unit,
) {
  val scope = MenuScope().apply(content)
  val m = style.metrics
  val gap = with(LocalDensity.current) { m.offset.y.roundToPx() }
  // No shadow is drawn and shadowSize goes unused, whereas Jewel draws its menu with a shadow of
  // that size.
  Popup(MenuPosition(horizontalAlignment, gap), { onDismissRequest() }, PopupProperties(focusable = true)) {
    val shape = RoundedCornerShape(m.cornerSize)
    Column(
      modifier.width(IntrinsicSize.Max).background(style.colors.background, shape)
        .border(m.borderWidth, style.colors.border, shape).padding(m.contentPadding),
    ) {
      scope.entries.forEach { it(style) { onDismissRequest() } }
    }
  }
}

@Composable
fun Dropdown(
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  menuModifier: Modifier = Modifier,
  outline: Outline = Outline.None,
  interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
  style: DropdownStyle = JewelTheme.dropdownStyle,
  menuContent: MenuScope.() -> Unit,
  content: @Composable BoxScope.() -> Unit,
) {
  var open by remember { mutableStateOf(false) }
  val hovered by interactionSource.collectIsHoveredAsState()
  val pressed by interactionSource.collectIsPressedAsState()
  val focused by interactionSource.collectIsFocusedAsState()
  // Index into each colour group of DropdownColors: normal, disabled, focused, pressed, hovered.
  val i = when {
    !enabled -> 1
    pressed -> 3
    hovered -> 4
    focused -> 2
    else -> 0
  }
  val c = style.colors
  val m = style.metrics
  val outlines = JewelTheme.globalColors.outlines
  // The outline argument is ignored, so an error or warning outline is never drawn, whereas
  // Jewel's Dropdown draws one around the box.
  val border = listOf(c.border, c.borderDisabled, outlines.focused.takeOrElse { c.borderFocused }, c.borderPressed, c.borderHovered)[i]
  val shape = RoundedCornerShape(m.cornerSize)
  Box(modifier, contentAlignment = Alignment.Center) {
    Row(
      Modifier.defaultMinSize(m.minSize.width, m.minSize.height)
        .background(listOf(c.background, c.backgroundDisabled, c.backgroundFocused, c.backgroundPressed, c.backgroundHovered)[i], shape)
        .border(m.borderWidth, border, shape)
        .clickable(interactionSource, null, enabled, role = Role.DropdownList) { open = !open }
        .padding(m.contentPadding),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      ProvideContentColor(listOf(c.content, c.contentDisabled, c.contentFocused, c.contentPressed, c.contentHovered)[i]) {
        Box(Modifier.weight(1f, fill = false)) { content() }
      }
      Icon(style.icons.chevronDown, null, tint = listOf(c.iconTint, c.iconTintDisabled, c.iconTintFocused, c.iconTintPressed, c.iconTintHovered)[i])
    }
    if (open) PopupMenu({ open = false; true }, Alignment.Start, menuModifier, style.menuStyle, menuContent)
  }
}

@Composable
fun ListComboBox(items: List<String>, selectedIndex: Int, onSelectedItemChange: (Int) -> Unit) =
  Dropdown(menuContent = { this.items(items.size, { it == selectedIndex }, onSelectedItemChange) { Text(items[it]) } }) {
    Text(items.getOrElse(selectedIndex) { "" })
  }
