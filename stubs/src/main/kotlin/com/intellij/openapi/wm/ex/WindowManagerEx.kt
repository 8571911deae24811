// Stand-in for the IntelliJ Platform's WindowManagerEx: only says that the IDE was asked to request attention.
package com.intellij.openapi.wm.ex

import com.intellij.openapi.wm.IdeFrame

class WindowManagerEx {
  fun requestUserAttention(frame: IdeFrame, critical: Boolean) = println("[IDE] request user attention${if (critical) " (critical)" else ""}")

  companion object {
    @JvmStatic
    fun getInstanceEx() = WindowManagerEx()
  }
}
