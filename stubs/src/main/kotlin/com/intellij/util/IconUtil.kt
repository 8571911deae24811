// Stand-in for the IntelliJ Platform's IconUtil: paints a Swing icon into an image.
package com.intellij.util

import java.awt.image.BufferedImage
import javax.swing.Icon

object IconUtil {
  /**
   * scaleIfNeeded is ignored, so the image is always the icon's own size, with no scaling for the
   * screen.
   */
  fun toBufferedImage(icon: Icon, scaleIfNeeded: Boolean): BufferedImage =
    BufferedImage(icon.iconWidth.coerceAtLeast(1), icon.iconHeight.coerceAtLeast(1), BufferedImage.TYPE_INT_ARGB).also {
      val g = it.createGraphics()
      icon.paintIcon(null, g, 0, 0)
      g.dispose()
    }
}
