// Stand-in for Jewel's default GitHub alert styling: one colour per alert kind, for a light theme.
package org.jetbrains.jewel.intui.markdown.bridge.styling.extensions.github.alerts

import androidx.compose.ui.graphics.Color
import org.jetbrains.jewel.markdown.extensions.github.alerts.AlertStyling

/**
 * Holds only a line colour per kind, where Jewel's AlertStyling gives each kind its own padding,
 * line, title and icon styles.
 */
fun AlertStyling.Companion.create(): AlertStyling = AlertStyling(
  mapOf(
    "Note" to Color(0xFF0969DA),
    "Tip" to Color(0xFF1A7F37),
    "Important" to Color(0xFF8250DF),
    "Warning" to Color(0xFF9A6700),
    "Caution" to Color(0xFFCF222E),
  ),
)
