// Stand-in for the IntelliJ Platform's StringUtil: shortening text and formatting durations.
package com.intellij.openapi.util.text

object StringUtil {
  /** Keeps the first characters and the last [suffixLength], joined by an ellipsis, within [maxLength]. */
  fun shortenTextWithEllipsis(text: String, maxLength: Int, suffixLength: Int): String =
    if (text.length <= maxLength) text
    else text.take((maxLength - suffixLength - 1).coerceAtLeast(0)) + "…" + text.takeLast(suffixLength)

  /** For example "1 m 5 s"; below a second, "450 ms". */
  fun formatDuration(millis: Long): String {
    if (millis < 1000) return "$millis ms"
    var rest = millis
    return listOf(86_400_000L to "d", 3_600_000L to "h", 60_000L to "m", 1000L to "s").mapNotNull { (unit, name) ->
      (rest / unit).also { rest %= unit }.takeIf { it > 0 }?.let { "$it $name" }
    }.joinToString(" ")
  }
}
