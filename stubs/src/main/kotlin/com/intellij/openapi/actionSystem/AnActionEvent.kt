// Stand-in for the IntelliJ Platform's AnActionEvent: the context an action is run in.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project

class AnActionEvent(val project: Project?)
