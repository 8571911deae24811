// Stand-in for the IntelliJ Platform's progress indicators and cancellation exception.
package com.intellij.openapi.progress

interface ProgressIndicator

class DumbProgressIndicator private constructor() : ProgressIndicator {
  companion object {
    @JvmField
    val INSTANCE = DumbProgressIndicator()
  }
}

class ProcessCanceledException : RuntimeException()
