// Stand-in for Jewel's code highlighting: highlighters colour code; the no-op one, the only one here, leaves it plain.
package org.jetbrains.jewel.foundation.code.highlighting

import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import org.jetbrains.jewel.foundation.code.MimeType

interface CodeHighlighter {
  fun highlight(code: String, mimeType: MimeType): Flow<AnnotatedString>
}

object NoOpCodeHighlighter : CodeHighlighter {
  override fun highlight(code: String, mimeType: MimeType): Flow<AnnotatedString> = flowOf(AnnotatedString(code))
}
