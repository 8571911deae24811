// Stand-in for the IntelliJ Platform's editor colour schemes: one light scheme with a white background and a monospaced font.
package com.intellij.openapi.editor.colors

import java.awt.Color
import java.awt.Font

class EditorColorsManager private constructor() {
  val globalScheme = EditorColorsScheme()

  companion object {
    private val instance = EditorColorsManager()

    @JvmStatic
    fun getInstance(): EditorColorsManager = instance
  }
}

class EditorColorsScheme {
  val defaultBackground: Color = Color.WHITE

  fun getFont(type: EditorFontType): Font = Font(Font.MONOSPACED, Font.PLAIN, 13)
}

enum class EditorFontType { PLAIN }
