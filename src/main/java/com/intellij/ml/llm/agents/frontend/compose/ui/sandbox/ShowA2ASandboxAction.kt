/*
 * Opens a non-modal dialog that shows the A2A sandbox UI built with Compose inside an IDE dialog.
 * The action launches the dialog on the EDT from a project-level coroutine scope service. The
 * dialog takes a child of that same scope and cancels it on dispose, leaving the parent scope
 * running for later dialogs.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import com.intellij.ml.llm.agents.frontend.compose.ui.theming.ProvideAIAssistantDefaults
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.service
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.platform.util.coroutines.childScope
import com.intellij.util.ui.JBDimension
import javax.swing.JComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.jetbrains.jewel.bridge.compose

class ShowA2ASandboxAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // With no project there is nothing to attach the dialog to, so the action does nothing.
    val project = e.project ?: return
    val service = project.service<SandboxDialogCoroutineScope>()
    // DialogWrapper must be created and shown on the EDT, hence the dispatcher.
    service.cs.launch(Dispatchers.EDT) {
      A2ASandboxDialog(project).show()
    }
  }

  private class A2ASandboxDialog(private val project: Project) : DialogWrapper(project) {
    private val cs = project.service<SandboxDialogCoroutineScope>().cs.childScope("A2ASandboxDialog")
    private val component = compose { ProvideAIAssistantDefaults { A2ASandbox(project) } }

    init {
      // init() calls createCenterPanel, which reads component, so it relies on component being
      // initialised above this block.
      init()
      isModal = false
      title = "A2A Sandbox"
    }

    override fun getPreferredFocusedComponent(): JComponent = component

    override fun createCenterPanel(): JComponent {
      // JBDimension scales 600x900 for the current UI scale.
      component.preferredSize = JBDimension(600, 900)
      return component
    }

    /**
     * Overriding without calling super means the OK action does not close the dialog.
     */
    override fun doOKAction() {
    }

    /**
     * Key under which the platform stores the dialog's size and position between openings.
     */
    override fun getDimensionServiceKey(): String {
      return "A2ASandboxDialog"
    }

    override fun dispose() {
      super.dispose()
      // Cancels only this dialog's child scope.
      cs.cancel()
    }
  }
}
