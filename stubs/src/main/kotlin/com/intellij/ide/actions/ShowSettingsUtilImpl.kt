// Stand-in for the IntelliJ Platform's settings dialog: only says which settings page the IDE was asked to show.
package com.intellij.ide.actions

import com.intellij.openapi.project.Project

object ShowSettingsUtilImpl {
  fun showSettingsDialog(project: Project?, idToSelect: String, filter: String?) = println("[IDE] show settings: $idToSelect")
}
