// Stand-in for the IntelliJ Platform's Project: a named project whose project-level services live in its scope.
package com.intellij.openapi.project

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceContainer
import com.intellij.platform.util.coroutines.childScope
import java.util.concurrent.CopyOnWriteArrayList

/** Open from its creation on; its scope is a child of the application's. */
open class Project(name: String) : ServiceContainer(ApplicationManager.getApplication().coroutineScope.childScope("Project $name")) {
  init {
    // Never removed from the open projects, as nothing here closes a project; the platform drops a
    // project from them when it closes.
    openProjects += this
  }

  companion object {
    /** The open projects, oldest first. */
    internal val openProjects = CopyOnWriteArrayList<Project>()
  }
}
