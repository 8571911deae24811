// Stand-in for the IntelliJ Platform's Registry: no keys are set, so every key reads its default.
package com.intellij.openapi.util.registry

object Registry {
  fun `is`(key: String, defaultValue: Boolean) = defaultValue
}
