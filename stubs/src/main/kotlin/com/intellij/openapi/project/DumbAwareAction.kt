// Stand-in for the IntelliJ Platform's DumbAwareAction: an action the host runs when the user picks it.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnActionEvent

abstract class DumbAwareAction {
  abstract fun actionPerformed(e: AnActionEvent)
}
