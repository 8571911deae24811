// Stand-in for the IntelliJ Platform's UI dispatchers: both are the Swing event thread.
package com.intellij.openapi.application

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlin.coroutines.CoroutineContext

val Dispatchers.EDT: CoroutineContext get() = Dispatchers.Swing

val Dispatchers.UI: CoroutineContext get() = Dispatchers.Swing
