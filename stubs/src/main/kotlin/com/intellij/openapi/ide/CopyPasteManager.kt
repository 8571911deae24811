// Stand-in for the IntelliJ Platform's CopyPasteManager: text goes to the AWT system clipboard.
package com.intellij.openapi.ide

import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

object CopyPasteManager {
  fun copyTextToClipboard(text: String) = Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null)
}
