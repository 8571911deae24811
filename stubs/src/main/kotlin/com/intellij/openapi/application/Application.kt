// Stand-in for the IntelliJ Platform's Application: the app-level service container and the Swing event queue.
package com.intellij.openapi.application

import com.intellij.openapi.components.ServiceContainer
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import javax.swing.SwingUtilities

class Application internal constructor() : ServiceContainer(CoroutineScope(SupervisorJob() + CoroutineName("Application"))) {
  /**
   * Runs on the next Swing event with no modality state, while the platform's invokeLater by
   * default waits until modal dialogs close.
   */
  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
}

object ApplicationManager {
  private val application = Application()

  @JvmStatic
  fun getApplication(): Application = application
}
