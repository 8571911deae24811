// Stand-in for the IntelliJ Platform's ProjectUtil: the active project is the most recently created open one.
package com.intellij.ide.impl

import com.intellij.openapi.project.Project

object ProjectUtil {
  fun getActiveProject(): Project? = Project.openProjects.lastOrNull()
}
