// Stand-in for Jewel's Text: BasicText in the current text style, coloured by the argument, the style or the content colour.
package org.jetbrains.jewel.ui.component

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.foundation.theme.LocalTextStyle

/**
 * Jewel's Text also accepts font size, font style, letter spacing, alignment, line height and soft
 * wrap; here those can come only through style.
 */
@Composable
fun Text(
  text: String,
  modifier: Modifier = Modifier,
  color: Color = Color.Unspecified,
  fontFamily: FontFamily? = null,
  fontWeight: FontWeight? = null,
  textDecoration: TextDecoration? = null,
  overflow: TextOverflow = TextOverflow.Clip,
  maxLines: Int = Int.MAX_VALUE,
  onTextLayout: (TextLayoutResult) -> Unit = {},
  style: TextStyle = LocalTextStyle.current,
) = Text(AnnotatedString(text), modifier, color, fontFamily, fontWeight, textDecoration, overflow, maxLines, onTextLayout, style)

@Composable
fun Text(
  text: AnnotatedString,
  modifier: Modifier = Modifier,
  color: Color = Color.Unspecified,
  fontFamily: FontFamily? = null,
  fontWeight: FontWeight? = null,
  textDecoration: TextDecoration? = null,
  overflow: TextOverflow = TextOverflow.Clip,
  maxLines: Int = Int.MAX_VALUE,
  onTextLayout: (TextLayoutResult) -> Unit = {},
  style: TextStyle = LocalTextStyle.current,
) {
  val resolved = color.takeOrElse { style.color.takeOrElse { LocalContentColor.current } }
  BasicText(
    text, modifier,
    style.merge(TextStyle(color = resolved, fontFamily = fontFamily, fontWeight = fontWeight, textDecoration = textDecoration)),
    onTextLayout, overflow, maxLines = maxLines,
  )
}
