/*
 * Splits a markdown text into an optional title and a body using pluggable title extractors.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

/**
 * A markdown text cut into its title line, when the first line is one, and the rest.
 */
data class SplitMarkdownTitle(val title: String?, val body: String)

/**
 * The first extractor that finds a title on the first line wins; without one, the whole text is the body.
 */
fun splitMarkdownTitle(
  text: String,
  extractors: List<MarkdownTitleExtractor> = listOf(MarkdownTitleExtractor.DEFAULT),
): SplitMarkdownTitle {
  val trimmed = text.trimStart()
  /**
   * Only the first line, trimmed, is offered to the extractors. With no match, the original
   * untrimmed text is returned as the body.
   */
  val title = extractors.firstNotNullOfOrNull { it.extractTitle(trimmed.substringBefore('\n').trim()) }
    ?: return SplitMarkdownTitle(null, text)
  /**
   * For example, with "  # Hi\n\nBody" and an extractor that returns "Hi", the body becomes
   * "Body". A text of only the title line gets an empty body.
   */
  return SplitMarkdownTitle(title, trimmed.substringAfter('\n', "").trimStart('\n'))
}
