// Stand-in for the IntelliJ Platform's icons: SVG files on the class path, painted as Swing icons.
package com.intellij.icons

import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.res.loadSvgPainter
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import java.awt.Component
import java.awt.Graphics
import java.awt.Image
import javax.swing.Icon

/** The SVG at the class-path resource [path], drawn at its own size. */
internal data class SvgIcon(val path: String) : Icon {
  private val image: Image by lazy {
    // Drawn at density 1 with no HiDPI scaling, while the platform's icons follow the screen's
    // scale.
    val painter = SvgIcon::class.java.classLoader.getResourceAsStream(path)!!.use { loadSvgPainter(it, Density(1f)) }
    painter.toAwtImage(Density(1f), LayoutDirection.Ltr)
  }

  override fun getIconWidth() = image.getWidth(null)
  override fun getIconHeight() = image.getHeight(null)
  override fun paintIcon(c: Component?, g: Graphics, x: Int, y: Int) {
    g.drawImage(image, x, y, null)
  }
}

object AllIcons {
  object Actions {
    val Diff: Icon = SvgIcon("allIcons/Actions.Diff.svg")
  }

  object FileTypes {
    val Text: Icon = SvgIcon("allIcons/FileTypes.Text.svg")
    val Unknown: Icon = SvgIcon("allIcons/FileTypes.Unknown.svg")
  }

  object General {
    val Balloon: Icon = SvgIcon("allIcons/General.Balloon.svg")
  }
}
