// Stand-in for the IntelliJ Platform's PropertiesComponent: named string values, kept in memory for the run.
package com.intellij.ide.util

import com.intellij.openapi.components.service
import java.util.concurrent.ConcurrentHashMap

class PropertiesComponent {
  private val values = ConcurrentHashMap<String, String>()

  fun getValue(name: String, defaultValue: String): String = values[name] ?: defaultValue

  fun setValue(name: String, value: String) {
    values[name] = value
  }

  companion object {
    @JvmStatic
    fun getInstance(): PropertiesComponent = service()
  }
}
