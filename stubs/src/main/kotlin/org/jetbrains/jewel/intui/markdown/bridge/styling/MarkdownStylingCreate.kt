// Stand-in for Jewel's default markdown styling: builders with readable defaults for a light theme.
package org.jetbrains.jewel.intui.markdown.bridge.styling

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.takeOrElse
import org.jetbrains.jewel.markdown.rendering.InlinesStyling
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.Heading.H1
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.Heading.H2
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.Heading.H3
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.Heading.H4
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.Heading.H5
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.Heading.H6
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.List.Ordered
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.List.Ordered.NumberFormatStyles
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.List.Ordered.NumberFormatStyles.NumberFormatStyle
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.List.Unordered
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.List.Unordered.BulletCharStyles

private val lineColor = Color(0xFFD0D7DE)

fun MarkdownStyling.Companion.create(
  baseTextStyle: TextStyle = TextStyle(color = Color(0xFF1F2328), fontSize = 13.sp, lineHeight = 20.sp),
  baseEditorTextStyle: TextStyle = baseTextStyle.copy(fontFamily = FontFamily.Monospace),
  blockVerticalSpacing: Dp = 8.dp,
  paragraph: MarkdownStyling.Paragraph = MarkdownStyling.Paragraph.create(InlinesStyling.create(baseTextStyle)),
  heading: MarkdownStyling.Heading = MarkdownStyling.Heading.create(baseTextStyle),
  list: MarkdownStyling.List = MarkdownStyling.List.create(baseTextStyle),
): MarkdownStyling = MarkdownStyling(
  blockVerticalSpacing = blockVerticalSpacing,
  paragraph = paragraph,
  heading = heading,
  blockQuote = MarkdownStyling.BlockQuote(3.dp, lineColor),
  code = MarkdownStyling.Code(baseEditorTextStyle, Color(0xFFF0F2F4)),
  list = list,
  image = MarkdownStyling.Image(),
  thematicBreak = MarkdownStyling.ThematicBreak(1.dp, lineColor),
  htmlBlock = MarkdownStyling.HtmlBlock(baseEditorTextStyle),
)

fun MarkdownStyling.Paragraph.Companion.create(inlinesStyling: InlinesStyling): MarkdownStyling.Paragraph =
  MarkdownStyling.Paragraph(inlinesStyling)

fun InlinesStyling.Companion.create(
  baseTextStyle: TextStyle,
  codeStyle: SpanStyle = SpanStyle(fontFamily = FontFamily.Monospace, background = Color(0xFFEFF1F3)),
): InlinesStyling = InlinesStyling(
  textStyle = baseTextStyle,
  inlineCode = codeStyle,
  link = SpanStyle(color = Color(0xFF0969DA), textDecoration = TextDecoration.Underline),
  emphasis = SpanStyle(fontStyle = FontStyle.Italic),
  strongEmphasis = SpanStyle(fontWeight = FontWeight.Bold),
)

private fun TextStyle.heading(scale: Float): TextStyle {
  val size = fontSize.takeOrElse { 13.sp } * scale
  return copy(fontSize = size, lineHeight = size * 1.3f, fontWeight = FontWeight.Bold)
}

fun MarkdownStyling.Heading.Companion.create(
  baseTextStyle: TextStyle,
  h1: H1 = H1.create(baseTextStyle.heading(1.6f)),
  h2: H2 = H2.create(baseTextStyle.heading(1.4f)),
  h3: H3 = H3.create(baseTextStyle.heading(1.2f)),
  h4: H4 = H4.create(baseTextStyle.heading(1.1f)),
  h5: H5 = H5.create(baseTextStyle.heading(1f)),
  h6: H6 = H6.create(baseTextStyle.heading(1f)),
): MarkdownStyling.Heading = MarkdownStyling.Heading(h1, h2, h3, h4, h5, h6)

fun H1.Companion.create(
  baseTextStyle: TextStyle, inlinesStyling: InlinesStyling = InlinesStyling.create(baseTextStyle), underlineWidth: Dp = 0.dp,
  underlineColor: Color = lineColor, underlineGap: Dp = 0.dp, padding: PaddingValues = PaddingValues(top = 8.dp),
): H1 = H1(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding)

fun H2.Companion.create(
  baseTextStyle: TextStyle, inlinesStyling: InlinesStyling = InlinesStyling.create(baseTextStyle), underlineWidth: Dp = 0.dp,
  underlineColor: Color = lineColor, underlineGap: Dp = 0.dp, padding: PaddingValues = PaddingValues(top = 8.dp),
): H2 = H2(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding)

fun H3.Companion.create(
  baseTextStyle: TextStyle, inlinesStyling: InlinesStyling = InlinesStyling.create(baseTextStyle), underlineWidth: Dp = 0.dp,
  underlineColor: Color = lineColor, underlineGap: Dp = 0.dp, padding: PaddingValues = PaddingValues(top = 8.dp),
): H3 = H3(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding)

fun H4.Companion.create(
  baseTextStyle: TextStyle, inlinesStyling: InlinesStyling = InlinesStyling.create(baseTextStyle), underlineWidth: Dp = 0.dp,
  underlineColor: Color = lineColor, underlineGap: Dp = 0.dp, padding: PaddingValues = PaddingValues(top = 8.dp),
): H4 = H4(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding)

fun H5.Companion.create(
  baseTextStyle: TextStyle, inlinesStyling: InlinesStyling = InlinesStyling.create(baseTextStyle), underlineWidth: Dp = 0.dp,
  underlineColor: Color = lineColor, underlineGap: Dp = 0.dp, padding: PaddingValues = PaddingValues(top = 8.dp),
): H5 = H5(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding)

fun H6.Companion.create(
  baseTextStyle: TextStyle, inlinesStyling: InlinesStyling = InlinesStyling.create(baseTextStyle), underlineWidth: Dp = 0.dp,
  underlineColor: Color = lineColor, underlineGap: Dp = 0.dp, padding: PaddingValues = PaddingValues(top = 8.dp),
): H6 = H6(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding)

fun MarkdownStyling.List.Companion.create(
  baseTextStyle: TextStyle,
  ordered: Ordered = Ordered.create(baseTextStyle),
  unordered: Unordered = Unordered.create(baseTextStyle),
): MarkdownStyling.List = MarkdownStyling.List(ordered, unordered)

fun Ordered.Companion.create(
  baseTextStyle: TextStyle,
  itemVerticalSpacing: Dp = 4.dp,
  nestedListVerticalSpacing: Dp = 4.dp,
  numberFormatStyles: NumberFormatStyles =
    NumberFormatStyles(NumberFormatStyle.Decimal, NumberFormatStyle.Roman, NumberFormatStyle.Alphabetical),
): Ordered = Ordered(baseTextStyle, itemVerticalSpacing, nestedListVerticalSpacing, numberFormatStyles)

fun Unordered.Companion.create(
  baseTextStyle: TextStyle,
  itemVerticalSpacing: Dp = 4.dp,
  nestedListVerticalSpacing: Dp = 4.dp,
  bulletCharStyles: BulletCharStyles = BulletCharStyles('•', '◦', '▪'),
): Unordered = Unordered(baseTextStyle, itemVerticalSpacing, nestedListVerticalSpacing, bulletCharStyles)
