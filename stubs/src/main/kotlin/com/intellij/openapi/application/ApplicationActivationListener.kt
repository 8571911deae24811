// Stand-in for the IntelliJ Platform's ApplicationActivationListener: told when the IDE window gains or loses focus.
package com.intellij.openapi.application

import com.intellij.openapi.wm.IdeFrame

interface ApplicationActivationListener {
  fun applicationActivated(ideFrame: IdeFrame) {}
  fun applicationDeactivated(ideFrame: IdeFrame) {}
}
