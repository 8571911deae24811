// Stand-in for the IntelliJ Platform's split components: a provider builds the component that shows one model id.
package com.intellij.ui.split

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import javax.swing.JComponent

class SplitComponentBinding<T>

interface SplitComponentProvider<T> {
  val binding: SplitComponentBinding<T>
  fun createComponent(project: Project, scope: CoroutineScope, modelId: T): JComponent
}
