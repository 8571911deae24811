// Stand-in for Jewel's code mime types: the language a code highlighter is asked to colour.
package org.jetbrains.jewel.foundation.code

@JvmInline
value class MimeType(val value: String) {
  object Known {
    val SHELL: MimeType = MimeType("text/x-sh")
  }
}
