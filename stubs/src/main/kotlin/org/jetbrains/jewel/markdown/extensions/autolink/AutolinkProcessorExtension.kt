// Stand-in for Jewel's markdown autolink extension: bare URLs and e-mail addresses become links.
package org.jetbrains.jewel.markdown.extensions.autolink

import org.commonmark.Extension
import org.commonmark.ext.autolink.AutolinkExtension
import org.jetbrains.jewel.markdown.extensions.MarkdownProcessorExtension

object AutolinkProcessorExtension : MarkdownProcessorExtension {
  override val parserExtension: Extension = AutolinkExtension.create()
}
