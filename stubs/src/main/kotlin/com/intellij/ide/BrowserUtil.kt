// Stand-in for the IntelliJ Platform's BrowserUtil: only says which URL the IDE was asked to open.
package com.intellij.ide

object BrowserUtil {
  fun open(url: String) = println("[IDE] open in browser: $url")
}
