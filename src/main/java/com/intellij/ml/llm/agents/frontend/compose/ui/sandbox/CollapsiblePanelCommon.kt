/*
 * Shared pieces for a collapsible panel: rounded header and footer shapes, lookups that read
 * per-panel styling from a composition local, and a clickable footer strip. Providing other tokens
 * through LocalCollapsiblePanelTokens restyles every panel below that point. Colors left as
 * Color.Unspecified fall back to the theme's card colors. ExpandFooter and CollapseFooter only
 * pick the label and chevron for FooterRow.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle

import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.jewel.ui.icons.AllIconsKeys
import org.jetbrains.jewel.ui.typography

/**
 * With no provider above it, readers get a fresh CollapsiblePanelTokens(); compositionLocalOf
 * makes readers recompose when a provided value changes.
 */
internal val LocalCollapsiblePanelTokens = compositionLocalOf { CollapsiblePanelTokens() }

/**
 * Rounds only the top corners, while FooterBorderShape rounds only the bottom ones, so the two
 * together frame a single card.
 */
@Composable
internal fun HeaderBorderShape(): RoundedCornerShape =
  RoundedCornerShape(
    topStart = AIATheme.metrics.roundCornerSize,
    topEnd = AIATheme.metrics.roundCornerSize,
    bottomStart = CornerSize(0.dp),
    bottomEnd = CornerSize(0.dp),
  )

@Composable
internal fun FooterBorderShape(): RoundedCornerShape =
  RoundedCornerShape(
    topStart = CornerSize(0.dp),
    topEnd = CornerSize(0.dp),
    bottomStart = AIATheme.metrics.roundCornerSize,
    bottomEnd = AIATheme.metrics.roundCornerSize,
  )

@Composable
internal fun resolvePanelBackground(): Color {
  val tokens = LocalCollapsiblePanelTokens.current
  // A token left as Color.Unspecified yields the theme card background; any other color, even
  // transparent, is used as given.
  return if (tokens.background != Color.Unspecified) tokens.background else AIATheme.colors.card.background
}

@Composable
internal fun resolvePanelBorderColor(): Color {
  val tokens = LocalCollapsiblePanelTokens.current
  // Same fallback rule as the background: Unspecified yields the theme card border.
  return if (tokens.borderColor != Color.Unspecified) tokens.borderColor else AIATheme.colors.card.border
}

@Composable
internal fun resolvePanelPadding(): Dp {
  val tokens = LocalCollapsiblePanelTokens.current
  // Unlike the colors, padding has no theme fallback and is returned unchanged.
  return tokens.padding
}

@Composable
internal fun resolvePanelBorderTin(): Dp {
  val tokens = LocalCollapsiblePanelTokens.current
  return tokens.borderTin
}

@Composable
internal fun FooterRow(label: String, onFooterClick: () -> Unit, modifier: Modifier = Modifier, icon: IconKey? = null) {
  val borderTin = resolvePanelBorderTin()
  val borderColor = resolvePanelBorderColor()
  val panelBackground = resolvePanelBackground()
  DisableSelection {
    val baseModifier = Modifier
      .fillMaxWidth()
      .clip(FooterBorderShape())
      .background(panelBackground)
    // The caller's modifier comes first and the clipped, bordered base chain after it, so caller
    // sizing wraps the whole footer while the 4.dp padding stays inside the border.
    Box(
      modifier = modifier
        .then(
          baseModifier
            .twoToneFooterBorder(
              width = borderTin,
              shape = FooterBorderShape(),
              color = borderColor,
              lineColor = resolvePanelBackground(),
            )
            .padding(4.dp)
        ),
      contentAlignment = Alignment.TopStart,
    ) {
      // The hand cursor and click area span the full width inside the padding, not just the label;
      // overrideDescendants keeps the text from replacing the cursor.
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true)
          .clickable { onFooterClick() },
        contentAlignment = Alignment.Center,
      ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
          Text(label, color = AIATheme.colors.general.inactiveForeground, style = JewelTheme.typography.regular)
          // The 3.dp gap is added only with an icon, so a label-only footer has no trailing space
          // and stays centered.
          if (icon != null) {
            Spacer(Modifier.width(3.dp))
            Icon(icon, null)
          }
        }
      }
    }
  }
}

@Composable
internal fun ExpandFooter(onFooterClick: () -> Unit, modifier: Modifier = Modifier) {
  // The caller decides what expanding does through onFooterClick; this only supplies the localized
  // label and a down chevron.
  FooterRow(
    label = AIAAgentsFrontendBundle.message("aia.agents.collapsible.panel.expand"),
    onFooterClick = onFooterClick,
    modifier = modifier,
    icon = AllIconsKeys.General.ChevronDown,
  )
}

@Composable
internal fun CollapseFooter(onFooterClick: () -> Unit, modifier: Modifier = Modifier) {
  FooterRow(
    label = AIAAgentsFrontendBundle.message("aia.agents.collapsible.panel.collapse"),
    onFooterClick = onFooterClick,
    modifier = modifier,
    icon = AllIconsKeys.General.ChevronUp,
  )
}
