// Stand-in for the IntelliJ Platform's IdeFrame: the host's main window.
package com.intellij.openapi.wm

interface IdeFrame
