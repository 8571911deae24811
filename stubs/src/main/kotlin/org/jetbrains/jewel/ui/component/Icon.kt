// Stand-in for Jewel's Icon: draws a painter or the SVG at an icon key's path, tinted when a tint is given.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.loadSvgPainter
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.ui.icon.IconKey

@Suppress("DEPRECATION") // loadSvgPainter: the plain way to read an SVG from a stream here
@Composable
fun Icon(key: IconKey, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = Color.Unspecified) {
  val density = LocalDensity.current
  val painter = remember(key, density) {
    val stream = key.iconClass.classLoader.getResourceAsStream(key.path.removePrefix("/")) ?: error("No icon at ${key.path}")
    stream.use { loadSvgPainter(it, density) }
  }
  Icon(painter, contentDescription, modifier, tint)
}

/**
 * The icon is always 16dp unless the modifier sizes it, whereas Jewel's Icon uses the painter's
 * intrinsic size and falls back to 16dp only when there is none.
 */
@Composable
fun Icon(painter: Painter, contentDescription: String?, modifier: Modifier = Modifier, tint: Color = Color.Unspecified) =
  Image(painter, contentDescription, modifier.size(16.dp), colorFilter = if (tint.isSpecified) ColorFilter.tint(tint) else null)
