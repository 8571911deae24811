// Stand-in for the IntelliJ Platform's Project: a named project whose project-level services live in its scope.
package com.intellij.openapi.project

open class Project(val name: String)
