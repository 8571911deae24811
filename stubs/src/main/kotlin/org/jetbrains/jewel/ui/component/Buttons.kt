// Stand-in for Jewel's buttons and links: clickable boxes whose look follows hovered, pressed and disabled.
@file:OptIn(ExperimentalFoundationApi::class)

package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.foundation.Palette
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalTextStyle
import org.jetbrains.jewel.foundation.theme.ProvideContentColor
import org.jetbrains.jewel.ui.component.IconButtonState.*
import org.jetbrains.jewel.ui.component.styling.ButtonStyle
import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.jewel.ui.theme.iconButtonStyle
import org.jetbrains.jewel.ui.theme.linkStyle

private enum class IconButtonState { Normal, Hovered, Pressed, Disabled }

@Composable
private fun ButtonBox(
  onClick: () -> Unit,
  modifier: Modifier,
  enabled: Boolean,
  minSize: DpSize,
  cornerSize: CornerSize,
  padding: PaddingValues,
  border: Color,
  background: (IconButtonState) -> Color,
  content: @Composable BoxScope.() -> Unit,
) {
  val source = remember { MutableInteractionSource() }
  val hovered by source.collectIsHoveredAsState()
  val pressed by source.collectIsPressedAsState()
  val state = when {
    !enabled -> Disabled
    pressed -> Pressed
    hovered -> Hovered
    else -> Normal
  }
  val shape = RoundedCornerShape(cornerSize)
  Box(
    modifier.defaultMinSize(minSize.width, minSize.height).alpha(if (enabled) 1f else 0.45f)
      .background(background(state), shape).border(1.dp, border, shape)
      .clickable(source, null, enabled, role = Role.Button, onClick = onClick).padding(padding),
    contentAlignment = Alignment.Center,
  ) { content() }
}

@Composable
fun IconButton(
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  content: @Composable BoxScope.() -> Unit,
) {
  val style = JewelTheme.iconButtonStyle
  ButtonBox(onClick, modifier, enabled, style.metrics.minSize, style.metrics.cornerSize, PaddingValues(), Color.Transparent, {
    when (it) {
      Pressed -> style.colors.backgroundPressed
      Hovered -> style.colors.backgroundHovered
      else -> Color.Transparent
    }
  }, content)
}

@Composable
fun IconActionButton(
  key: IconKey,
  contentDescription: String?,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  iconModifier: Modifier = Modifier,
  tooltip: (@Composable () -> Unit)? = null,
) = Tooltip(tooltip ?: {}, modifier, tooltip != null) {
  IconButton(onClick, enabled = enabled) { Icon(key, contentDescription, iconModifier) }
}

/**
 * No enabled parameter, so it is always enabled, where Jewel's DefaultButton takes enabled and
 * shows a disabled look.
 */
@Composable
fun DefaultButton(onClick: () -> Unit, modifier: Modifier = Modifier, style: ButtonStyle = ButtonStyle(), content: @Composable () -> Unit) =
  ButtonBox(onClick, modifier, true, style.metrics.minSize, style.metrics.cornerSize, style.metrics.contentPadding, Palette.accent, {
    when (it) {
      Pressed -> Color(0xFF2B5BC4)
      Hovered -> Color(0xFF2F66DA)
      else -> Palette.accent
    }
  }) { ProvideContentColor(Color.White, content) }

/**
 * Also always enabled, unlike Jewel's OutlinedButton, which takes an enabled parameter.
 */
@Composable
fun OutlinedButton(onClick: () -> Unit, modifier: Modifier = Modifier, style: ButtonStyle = ButtonStyle(), content: @Composable () -> Unit) =
  ButtonBox(onClick, modifier, true, style.metrics.minSize, style.metrics.cornerSize, style.metrics.contentPadding, Palette.border, {
    when (it) {
      Pressed -> Palette.press
      Hovered -> Palette.hover
      else -> Color.White
    }
  }) { ProvideContentColor(Palette.text, content) }

/**
 * Takes no modifier, unlike Jewel's Link, which accepts one.
 */
@Composable
fun Link(text: String, onClick: () -> Unit, enabled: Boolean = true, style: TextStyle = LocalTextStyle.current) {
  val source = remember { MutableInteractionSource() }
  val hovered by source.collectIsHoveredAsState()
  val colors = JewelTheme.linkStyle.colors
  Text(
    text,
    Modifier.pointerHoverIcon(PointerIcon.Hand).clickable(source, null, enabled, role = Role.Button, onClick = onClick),
    color = if (enabled) colors.content else colors.contentDisabled,
    textDecoration = if (hovered && enabled) TextDecoration.Underline else null,
    style = style,
  )
}
