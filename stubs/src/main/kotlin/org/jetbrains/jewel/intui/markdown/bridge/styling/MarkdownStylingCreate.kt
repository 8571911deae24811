// Stand-in for Jewel's markdown styling builders: a styling made of the callers' values, with light-theme lines and code.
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
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.List.Unordered
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.List.Unordered.BulletCharStyles

private val lineColor = Color(0xFFD0D7DE)

/**
 * Every argument must be given and baseTextStyle is never read, where Jewel's bridge gives each a
 * default and takes its colours from the IDE theme; block quote, code, break and HTML styles are
 * fixed here.
 */
fun MarkdownStyling.Companion.create(
  baseTextStyle: TextStyle,
  baseEditorTextStyle: TextStyle,
  blockVerticalSpacing: Dp,
  paragraph: MarkdownStyling.Paragraph,
  heading: MarkdownStyling.Heading,
  list: MarkdownStyling.List,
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

/**
 * Link, emphasis and inline-code looks are fixed, and links get one style with no hovered, pressed
 * or visited variants, which Jewel's InlinesStyling carries.
 */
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

/**
 * Like each level's create, ignores baseTextStyle: a heading's text style comes only from its
 * level's inlinesStyling.
 */
fun MarkdownStyling.Heading.Companion.create(
  baseTextStyle: TextStyle,
  h1: H1,
  h2: H2,
  h3: H3,
  h4: H4,
  h5: H5,
  h6: H6,
): MarkdownStyling.Heading = MarkdownStyling.Heading(h1, h2, h3, h4, h5, h6)

fun H1.Companion.create(
  baseTextStyle: TextStyle, inlinesStyling: InlinesStyling, underlineWidth: Dp,
  underlineColor: Color = lineColor, underlineGap: Dp, padding: PaddingValues,
): H1 = H1(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding)

fun H2.Companion.create(
  baseTextStyle: TextStyle, inlinesStyling: InlinesStyling, underlineWidth: Dp,
  underlineColor: Color = lineColor, underlineGap: Dp, padding: PaddingValues,
): H2 = H2(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding)

fun H3.Companion.create(
  baseTextStyle: TextStyle, inlinesStyling: InlinesStyling, underlineWidth: Dp,
  underlineColor: Color = lineColor, underlineGap: Dp, padding: PaddingValues,
): H3 = H3(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding)

fun H4.Companion.create(
  baseTextStyle: TextStyle, inlinesStyling: InlinesStyling, underlineWidth: Dp,
  underlineColor: Color = lineColor, underlineGap: Dp, padding: PaddingValues,
): H4 = H4(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding)

fun H5.Companion.create(
  baseTextStyle: TextStyle, inlinesStyling: InlinesStyling, underlineWidth: Dp,
  underlineColor: Color = lineColor, underlineGap: Dp, padding: PaddingValues,
): H5 = H5(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding)

fun H6.Companion.create(
  baseTextStyle: TextStyle, inlinesStyling: InlinesStyling, underlineWidth: Dp,
  underlineColor: Color = lineColor, underlineGap: Dp, padding: PaddingValues,
): H6 = H6(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding)

fun MarkdownStyling.List.Companion.create(
  baseTextStyle: TextStyle,
  ordered: Ordered,
  unordered: Unordered,
): MarkdownStyling.List = MarkdownStyling.List(ordered, unordered)

fun Ordered.Companion.create(
  baseTextStyle: TextStyle,
  itemVerticalSpacing: Dp,
  nestedListVerticalSpacing: Dp,
  numberFormatStyles: NumberFormatStyles,
): Ordered = Ordered(baseTextStyle, itemVerticalSpacing, nestedListVerticalSpacing, numberFormatStyles)

fun Unordered.Companion.create(
  baseTextStyle: TextStyle,
  itemVerticalSpacing: Dp,
  nestedListVerticalSpacing: Dp,
  bulletCharStyles: BulletCharStyles,
): Unordered = Unordered(baseTextStyle, itemVerticalSpacing, nestedListVerticalSpacing, bulletCharStyles)
