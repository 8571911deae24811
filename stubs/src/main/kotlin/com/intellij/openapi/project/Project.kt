// Stand-in for the IntelliJ Platform's Project: a named project whose project-level services live in its scope.
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceContainer
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.cancel
import java.util.concurrent.CopyOnWriteArrayList

/** Open from creation until [dispose]; its scope is a child of the application's. */
open class Project(val name: String) : ServiceContainer(ApplicationManager.getApplication().coroutineScope.childScope("Project $name")) {
  init {
    openProjects += this
  }

  /** Closes the project: cancels its scope, and with it the work of its services. */
  fun dispose() {
    openProjects -= this
    coroutineScope.cancel()
  }

  companion object {
    /** The open projects, oldest first. */
    val openProjects = CopyOnWriteArrayList<Project>()
  }
}
