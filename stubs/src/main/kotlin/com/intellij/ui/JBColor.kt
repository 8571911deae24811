// Stand-in for the IntelliJ Platform's JBColor and Gray: the theme here is light, so a colour is its regular one.
package com.intellij.ui

import java.awt.Color

open class JBColor(regular: Color, dark: Color) : Color(regular.rgb, true) {
  constructor(regular: Int, dark: Int) : this(Color(regular), Color(dark))

  companion object {
    /** No theme defines keys here, so the default is returned. */
    fun namedColor(key: String, default: Color): Color = default

    val PanelBackground = Color(0xF7F8FA)
  }
}

object Gray {
  val xBF = Color(0xBF, 0xBF, 0xBF)
}
