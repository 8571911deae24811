// Stand-in for the IntelliJ Platform's JBUI and UIUtil theme colours: plain light-theme colours.
package com.intellij.util.ui

import java.awt.Color

object JBUI {
  object CurrentTheme {
    object ToolWindow {
      fun background() = Color(0xF7F8FA)
    }

    object Label {
      fun foreground(selected: Boolean): Color = if (selected) Color.WHITE else Color.BLACK
    }

    object Link {
      object Foreground {
        val ENABLED = Color(0x2F63C8)
      }
    }

    object ActionButton {
      fun pressedBackground() = Color(0xD8DAE0)
      fun hoverBackground() = Color(0xE8E9ED)
    }
  }
}

object UIUtil {
  fun getInactiveTextColor() = Color(0x808080)
  fun getErrorForeground() = Color(0xD03030)
  fun getLabelSuccessForeground() = Color(0x30903C)
}
