// Stand-in for Jewel's default GitHub table styling: grey borders and header, for a light theme.
package org.jetbrains.jewel.intui.markdown.bridge.styling.extensions.github.tables

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.markdown.extensions.github.tables.GfmTableStyling

fun GfmTableStyling.Companion.create(): GfmTableStyling =
  GfmTableStyling(Color(0xFFD0D7DE), Color(0xFFF6F8FA), PaddingValues(horizontal = 8.dp, vertical = 4.dp))
