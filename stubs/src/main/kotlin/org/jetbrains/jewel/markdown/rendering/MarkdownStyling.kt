// Stand-in for Jewel's markdown styling: the text styles, spacings and colours that markdown blocks render with.
package org.jetbrains.jewel.markdown.rendering

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

class MarkdownStyling(
  val blockVerticalSpacing: Dp,
  val paragraph: Paragraph,
  val heading: Heading,
  val blockQuote: BlockQuote,
  val code: Code,
  val list: List,
  val image: Image,
  val thematicBreak: ThematicBreak,
  val htmlBlock: HtmlBlock,
) {
  class Paragraph(val inlinesStyling: InlinesStyling) {
    companion object
  }

  class Heading(val h1: H1, val h2: H2, val h3: H3, val h4: H4, val h5: H5, val h6: H6) {
    sealed class Level(
      val inlinesStyling: InlinesStyling,
      val underlineWidth: Dp,
      val underlineColor: Color,
      val underlineGap: Dp,
      val padding: PaddingValues,
    )

    class H1(inlinesStyling: InlinesStyling, underlineWidth: Dp, underlineColor: Color, underlineGap: Dp, padding: PaddingValues) :
      Level(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding) {
      companion object
    }

    class H2(inlinesStyling: InlinesStyling, underlineWidth: Dp, underlineColor: Color, underlineGap: Dp, padding: PaddingValues) :
      Level(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding) {
      companion object
    }

    class H3(inlinesStyling: InlinesStyling, underlineWidth: Dp, underlineColor: Color, underlineGap: Dp, padding: PaddingValues) :
      Level(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding) {
      companion object
    }

    class H4(inlinesStyling: InlinesStyling, underlineWidth: Dp, underlineColor: Color, underlineGap: Dp, padding: PaddingValues) :
      Level(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding) {
      companion object
    }

    class H5(inlinesStyling: InlinesStyling, underlineWidth: Dp, underlineColor: Color, underlineGap: Dp, padding: PaddingValues) :
      Level(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding) {
      companion object
    }

    class H6(inlinesStyling: InlinesStyling, underlineWidth: Dp, underlineColor: Color, underlineGap: Dp, padding: PaddingValues) :
      Level(inlinesStyling, underlineWidth, underlineColor, underlineGap, padding) {
      companion object
    }

    internal fun level(n: Int): Level = when (n) { 1 -> h1; 2 -> h2; 3 -> h3; 4 -> h4; 5 -> h5; else -> h6 }

    companion object
  }

  class BlockQuote(val lineWidth: Dp, val lineColor: Color)

  /**
   * One style for all code blocks, where Jewel's Code styling holds separate indented and fenced
   * styles.
   */
  class Code(val textStyle: TextStyle, val background: Color)

  /** Images are shown by their alt text; nothing to style. */
  class Image

  class ThematicBreak(val lineWidth: Dp, val lineColor: Color)

  class HtmlBlock(val textStyle: TextStyle)

  class List(val ordered: Ordered, val unordered: Unordered) {
    class Ordered(
      val numberStyle: TextStyle,
      val itemVerticalSpacing: Dp,
      val nestedListVerticalSpacing: Dp,
      val numberFormatStyles: NumberFormatStyles,
    ) {
      class NumberFormatStyles(val firstLevel: NumberFormatStyle, val secondLevel: NumberFormatStyle, val thirdLevel: NumberFormatStyle) {
        enum class NumberFormatStyle {
          Decimal, Roman, Alphabetical;

          fun format(n: Int): String = when (this) {
            Decimal -> n.toString()
            Roman -> buildString {
              var x = n
              for ((v, s) in romans) while (x >= v) { append(s); x -= v }
            }
            Alphabetical -> buildString {
              var x = n
              while (x > 0) { x--; insert(0, 'a' + x % 26); x /= 26 }
            }
          }
        }
      }

      companion object
    }

    class Unordered(
      val bulletStyle: TextStyle,
      val itemVerticalSpacing: Dp,
      val nestedListVerticalSpacing: Dp,
      val bulletCharStyles: BulletCharStyles,
    ) {
      class BulletCharStyles(val firstLevel: Char, val secondLevel: Char, val thirdLevel: Char)

      companion object
    }

    companion object
  }

  companion object
}

private val romans = listOf(
  1000 to "m", 900 to "cm", 500 to "d", 400 to "cd", 100 to "c", 90 to "xc",
  50 to "l", 40 to "xl", 10 to "x", 9 to "ix", 5 to "v", 4 to "iv", 1 to "i",
)

/** The base text style of a run of inline markdown and the span styles laid over its parts. */
class InlinesStyling(
  val textStyle: TextStyle,
  val inlineCode: SpanStyle,
  val link: SpanStyle,
  val emphasis: SpanStyle,
  val strongEmphasis: SpanStyle,
) {
  companion object
}
