// Stand-in for the IntelliJ Platform's CopyPasteManager: copies text to the AWT clipboard.
package com.intellij.openapi.ide

import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import java.awt.datatransfer.Clipboard
import java.awt.datatransfer.StringSelection

object CopyPasteManager {
  /** The system clipboard, or where there is none (headless) one of this JVM's own. */
  val clipboard: Clipboard = if (GraphicsEnvironment.isHeadless()) Clipboard("CopyPasteManager") else Toolkit.getDefaultToolkit().systemClipboard

  fun copyTextToClipboard(text: String) = clipboard.setContents(StringSelection(text), null)
}
