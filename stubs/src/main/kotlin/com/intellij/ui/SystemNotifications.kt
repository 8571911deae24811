// Stand-in for the IntelliJ Platform's SystemNotifications: only says which notification the IDE was asked to show.
package com.intellij.ui

class SystemNotifications {
  fun notify(notificationName: String, title: String, text: String) =
    println("[IDE] notification: ${listOf(title, text).filter { it.isNotEmpty() }.joinToString(": ")}")

  companion object {
    @JvmStatic
    fun getInstance() = SystemNotifications()
  }
}
