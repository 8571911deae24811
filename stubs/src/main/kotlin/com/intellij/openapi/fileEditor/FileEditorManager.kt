// Stand-in for the IntelliJ Platform's FileEditorManager: only says which file the IDE was asked to open.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class FileEditorManager {
  fun openFile(file: VirtualFile, focusEditor: Boolean) = println("[IDE] open file: ${file.path}")

  companion object {
    @JvmStatic
    fun getInstance(project: Project) = FileEditorManager()
  }
}
