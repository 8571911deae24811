// Stand-in for the IntelliJ Platform's Wrapper: a panel that shows one component, replaceable.
package com.intellij.ui.components.panels

import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

open class Wrapper : JPanel(BorderLayout()) {
  fun setContent(content: JComponent?) {
    removeAll()
    content?.let { add(it, BorderLayout.CENTER) }
    revalidate()
    repaint()
  }
}
