package com.intellij.ml.llm.agents.frontend.compose.ui.views

/**
 * Functional interface for extracting a markdown title from a line of text.
 * Different implementations can be provided to handle different markdown title formats.
 */
fun interface MarkdownTitleExtractor {
  /**
   * Extracts a title from the given line text.
   * @param firstLine The first line of text to extract a title from
   * @return The extracted title or null if no title was found
   */
  fun extractTitle(firstLine: String): String?

  companion object {
    /**
     * Default implementation that supports ATX-style headers (starting with #)
     */
    val DEFAULT = MarkdownTitleExtractor { firstLine ->
      // Only consider lines that start with 1-6 '#' characters followed by whitespace as titles
      val atxHeaderMatch = Regex("^#{1,6}\\s+(.+?)(\\s+#*)?\\s*$").matchEntire(firstLine)
      // matchEntire must cover the whole line, and the lazy group leaves trailing spaces and
      // closing hashes after a space outside it, so "## Setup ##" gives "Setup" and "## C#" gives
      // "C#". "#Setup" has no whitespace after the hashes and gives null.
      atxHeaderMatch?.groupValues?.get(1)?.trim()
    }

    /**
     * Alternative implementation that supports bold text as titles (with ** or __ wrapping)
     */
    val BOLD = MarkdownTitleExtractor { firstLine ->
      // Look for bold text wrapped in ** or __
      val boldMatch = Regex("^\\*\\*(.+?)\\*\\*$|^__(.+?)__$").matchEntire(firstLine)
      // Only one alternative can match, and the unmatched group's value is an empty string.
      // "__Intro__" therefore leaves group 1 empty and falls back to group 2.
      boldMatch?.groupValues?.let {
        it[1].takeIf { title -> title.isNotEmpty() } ?: it[2]
      }?.trim()
    }

    /**
     * Implementation that supports both ATX-style headers and bold text as titles
     */
    val ALL = MarkdownTitleExtractor { firstLine ->
      // First try the ATX header pattern
      val atxResult = DEFAULT.extractTitle(firstLine)

      // If no ATX header found, try the bold text pattern
      atxResult ?: BOLD.extractTitle(firstLine)
    }
  }
}
