// Stand-in for the IntelliJ Platform's DialogWrapper: a JDialog with the subclass's center panel and OK/Cancel below it.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.FlowLayout
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.WindowConstants

abstract class DialogWrapper(project: Project?) {
  /**
   * A JDialog made this way is modeless until isModal is set, while the platform's dialogs are
   * modal by default.
   */
  private val dialog = JDialog()

  var isModal: Boolean
    get() = dialog.isModal
    set(value) { dialog.isModal = value }

  var title: String?
    get() = dialog.title
    set(value) { dialog.title = value }

  protected abstract fun createCenterPanel(): JComponent?

  open fun getPreferredFocusedComponent(): JComponent? = null

  /** The size and place of the dialog are not remembered here. */
  protected open fun getDimensionServiceKey(): String? = null

  protected fun init() {
    createCenterPanel()?.let { dialog.add(it, BorderLayout.CENTER) }
    dialog.add(JPanel(FlowLayout(FlowLayout.RIGHT)).apply {
      add(JButton("OK").apply { addActionListener { doOKAction() } })
      add(JButton("Cancel").apply { addActionListener { doCancelAction() } })
    }, BorderLayout.SOUTH)
    dialog.defaultCloseOperation = WindowConstants.DO_NOTHING_ON_CLOSE
    dialog.addWindowListener(object : WindowAdapter() {
      override fun windowClosing(e: WindowEvent) = doCancelAction()
    })
  }

  fun show() {
    dialog.pack()
    dialog.setLocationRelativeTo(null)
    getPreferredFocusedComponent()?.let { c -> dialog.addWindowListener(object : WindowAdapter() {
      override fun windowOpened(e: WindowEvent) { c.requestFocusInWindow() }
    }) }
    dialog.isVisible = true
  }

  protected open fun doOKAction() = dispose()

  /**
   * Escape is not bound to cancel here, as it is in the platform's dialogs; only the Cancel button
   * and closing the window cancel.
   */
  private fun doCancelAction() = dispose()

  /** Closes the dialog; subclasses that override it call super. */
  open fun dispose() = dialog.dispose()
}
