// Stand-in for Jewel's project service that makes code highlighters: here they leave code plain.
package org.jetbrains.jewel.bridge.code.highlighting

import org.jetbrains.jewel.foundation.code.highlighting.CodeHighlighter
import org.jetbrains.jewel.foundation.code.highlighting.NoOpCodeHighlighter

class CodeHighlighterFactory {
  fun createHighlighter(): CodeHighlighter = NoOpCodeHighlighter
}
