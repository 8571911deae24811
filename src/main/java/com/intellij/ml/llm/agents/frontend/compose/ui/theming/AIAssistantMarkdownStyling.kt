/*
 * Builds the Markdown styling for AI Assistant content and provides it to a composable subtree.
 * ProvideAIAssistantMarkdownStyling reads the content font scaling, the AIA colors and the Jewel
 * theme instance, then derives one base text style from them. That style feeds the paragraph, list
 * and inline-code styles, and createHeaderStyle derives all six heading levels from it. When small
 * headers are requested, smallHeadersMarkdownStyling rebuilds the result so that the headings up
 * to H4 share H4's look. Each sp and dp value is multiplied by the same scaling factor, so a
 * factor of 1.5 turns the 13sp body text into 19.5sp.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.theming

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.asComposeFontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIAContentFontScaling
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.openapi.editor.colors.EditorFontType
import org.jetbrains.jewel.bridge.retrieveEditorColorScheme
import org.jetbrains.jewel.bridge.theme.retrieveDefaultTextStyle
import org.jetbrains.jewel.bridge.theme.retrieveEditorTextStyle
import org.jetbrains.jewel.foundation.ExperimentalJewelApi
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.intui.markdown.bridge.ProvideMarkdownStyling
import org.jetbrains.jewel.intui.markdown.bridge.styling.create
import org.jetbrains.jewel.markdown.rendering.InlinesStyling
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.List.Ordered.NumberFormatStyles
import org.jetbrains.jewel.markdown.rendering.MarkdownStyling.List.Unordered.BulletCharStyles

/**
 * Wraps content so Markdown rendered inside it uses this styling. Color.Unspecified in either
 * color argument is the fallback signal: block text then takes colors.promptArea.blockText, and
 * editor text keeps the color of the editor style.
 */
@Composable
fun ProvideAIAssistantMarkdownStyling(
    blockTextColor: Color = Color.Unspecified,
    editorTextColor: Color = Color.Unspecified,
    useSmallHeaders: Boolean = false,
    content: @Composable () -> Unit,
) {
    // This factor multiplies every font size, line height, spacing and padding below, and it is
    // also one of the remember keys.
    val scaling = AIAContentFontScaling.current
    val colors = AIATheme.colors
    // This value is read only so it can serve as a remember key below.
    val themeInstance = JewelTheme.instanceUuid

    // The styling is rebuilt only when the theme instance, the AIA colors, the content font
    // scaling or the arguments change. Every other value read inside this block is captured when it
    // is built and kept until one of these keys changes.
    val styling = remember(themeInstance, colors, scaling, blockTextColor, editorTextColor, useSmallHeaders) {
        // Only color, size, weight, letter spacing and line height are replaced below, so the font
        // family and all other properties come from this IDE default style.
        val defaultTextStyle = retrieveDefaultTextStyle()
        // An explicit blockTextColor wins, and any other value falls back to the prompt-area block
        // text color from the AIA colors.
        val defaultFontColor = if (blockTextColor != Color.Unspecified) blockTextColor else {
            colors.promptArea.blockText
        }

        // At scaling 1.0 body text is 13sp on a 21sp line, and at 1.2 it becomes 15.6sp on a
        // 25.2sp line.
        val baseTextStyle = defaultTextStyle.copy(
            color = defaultFontColor,
            fontSize = 13.sp * scaling,
            fontWeight = FontWeight.Medium,
            letterSpacing = 0.sp,
            lineHeight = 21.sp * scaling,
        )

        // Primary color not specified by default to fall back to default editor
        val baseEditorTextStyle = retrieveEditorTextStyle().let {
            // Only the color is overridden, and every other editor text property is left as
            // retrieveEditorTextStyle returns it.
            if (editorTextColor != Color.Unspecified) it.copy(color = editorTextColor) else it
        }
        // Ordered and unordered lists share this one value for both item spacing and nested-list
        // spacing, so 1.2 scaling gives 8.4dp in all four places.
        val listItemVerticalSpacing = 7.dp * scaling

        // Sections not passed here, such as block quotes, code blocks and images, take the create
        // call's parameter defaults. Inline code keeps the base size and color but switches to the
        // editor scheme's plain font and adds the inline-code background. The ordered-list formats
        // are given as Decimal, Roman, then Alphabetical, and the bullet characters are passed in
        // the same way.
        MarkdownStyling.create(
            baseTextStyle = baseTextStyle,
            baseEditorTextStyle = baseEditorTextStyle,
            blockVerticalSpacing = 5.dp * scaling,
            paragraph = MarkdownStyling.Paragraph.create(
                inlinesStyling = InlinesStyling.create(
                    baseTextStyle = baseTextStyle,
                    codeStyle = baseTextStyle.copy(
                        fontFamily = retrieveEditorColorScheme().getFont(EditorFontType.PLAIN).asComposeFontFamily(),
                        background = colors.inlineCode.background,
                    ).toSpanStyle(),
                ),
            ),
            heading = createHeaderStyle(baseTextStyle, scaling),
            list = MarkdownStyling.List.create(
                baseTextStyle = baseTextStyle,
                ordered = MarkdownStyling.List.Ordered.create(
                    baseTextStyle = baseTextStyle,
                    itemVerticalSpacing = listItemVerticalSpacing,
                    nestedListVerticalSpacing = listItemVerticalSpacing,
                    numberFormatStyles = MarkdownStyling.List.Ordered.NumberFormatStyles(
                        NumberFormatStyles.NumberFormatStyle.Decimal,
                        NumberFormatStyles.NumberFormatStyle.Roman,
                        NumberFormatStyles.NumberFormatStyle.Alphabetical,
                    ),
                ),
                unordered = MarkdownStyling.List.Unordered.create(
                    baseTextStyle = baseTextStyle,
                    itemVerticalSpacing = listItemVerticalSpacing,
                    nestedListVerticalSpacing = listItemVerticalSpacing,
                    bulletCharStyles = BulletCharStyles(
                        '•',
                        '◦',
                        '▪',
                    ),
                ),
            ),
        ).let {
            // With small headers, PaddingValues() is zero on every side and is non-null, so every
            // heading level loses the 12dp top padding from createHeaderStyle. H1 to H4 also adopt
            // H4's 15sp bold styling, while H5 and H6 keep their own styling, and every
            // non-heading section is copied unchanged.
            if (useSmallHeaders) {
                smallHeadersMarkdownStyling(it, customHeaderPadding = PaddingValues())
            } else {
                // Otherwise the styling from create is used as it is, with the scaled six-level
                // headings.
                it
            }
        }
    }

    // The remembered styling object is handed down, so recompositions reuse it until one of the
    // remember keys changes.
    ProvideMarkdownStyling(styling) {
        content()
    }
}

// H1 to H3 reuse the H4 style so that all headers up to H4 look the same.
@ExperimentalJewelApi
private fun smallHeadersMarkdownStyling(
    styling: MarkdownStyling,
    customHeaderPadding: PaddingValues? = null,
): MarkdownStyling =
    MarkdownStyling(
        blockVerticalSpacing = styling.blockVerticalSpacing,
        paragraph = styling.paragraph,
        heading = MarkdownStyling.Heading(
            h1 = MarkdownStyling.Heading.H1(
                inlinesStyling = styling.heading.h4.inlinesStyling,
                underlineWidth = styling.heading.h4.underlineWidth,
                underlineColor = styling.heading.h4.underlineColor,
                underlineGap = styling.heading.h4.underlineGap,
                padding = customHeaderPadding ?: styling.heading.h4.padding,
            ),
            h2 = MarkdownStyling.Heading.H2(
                inlinesStyling = styling.heading.h4.inlinesStyling,
                underlineWidth = styling.heading.h4.underlineWidth,
                underlineColor = styling.heading.h4.underlineColor,
                underlineGap = styling.heading.h4.underlineGap,
                padding = customHeaderPadding ?: styling.heading.h4.padding,
            ),
            h3 = MarkdownStyling.Heading.H3(
                inlinesStyling = styling.heading.h4.inlinesStyling,
                underlineWidth = styling.heading.h4.underlineWidth,
                underlineColor = styling.heading.h4.underlineColor,
                underlineGap = styling.heading.h4.underlineGap,
                padding = customHeaderPadding ?: styling.heading.h4.padding,
            ),
            h4 = MarkdownStyling.Heading.H4(
                inlinesStyling = styling.heading.h4.inlinesStyling,
                underlineWidth = styling.heading.h4.underlineWidth,
                underlineColor = styling.heading.h4.underlineColor,
                underlineGap = styling.heading.h4.underlineGap,
                padding = customHeaderPadding ?: styling.heading.h4.padding,
            ),
            h5 = MarkdownStyling.Heading.H5(
                inlinesStyling = styling.heading.h5.inlinesStyling,
                underlineWidth = styling.heading.h5.underlineWidth,
                underlineColor = styling.heading.h5.underlineColor,
                underlineGap = styling.heading.h5.underlineGap,
                padding = customHeaderPadding ?: styling.heading.h5.padding,
            ),
            h6 = MarkdownStyling.Heading.H6(
                inlinesStyling = styling.heading.h6.inlinesStyling,
                underlineWidth = styling.heading.h6.underlineWidth,
                underlineColor = styling.heading.h6.underlineColor,
                underlineGap = styling.heading.h6.underlineGap,
                padding = customHeaderPadding ?: styling.heading.h6.padding,
            ),
        ),
        blockQuote = styling.blockQuote,
        code = styling.code,
        list = styling.list,
        image = styling.image,
        thematicBreak = styling.thematicBreak,
        htmlBlock = styling.htmlBlock,
    )

/**
 * Builds headings from the body style. Sizes step down 21, 19, 17, 15 and 13sp, then rise to 14sp
 * at H6, and each is multiplied by scaling. Underline width and gap are zero at every level.
 */
private fun createHeaderStyle(baseTextStyle: TextStyle, scaling: Float): MarkdownStyling.Heading {
    // For H1 to H4 the line height equals the font size, so a heading line is no taller than its
    // glyph size, unlike the 21sp body line.
    val h1TextStyle = baseTextStyle.copy(
        fontSize = 21.sp * scaling,
        fontWeight = FontWeight.Bold,
        lineHeight = 21.sp * scaling,
    )
    val h2TextStyle = baseTextStyle.copy(
        fontSize = 19.sp * scaling,
        fontWeight = FontWeight.Bold,
        lineHeight = 19.sp * scaling,
    )
    val h3TextStyle = baseTextStyle.copy(
        fontSize = 17.sp * scaling,
        fontWeight = FontWeight.Bold,
        lineHeight = 17.sp * scaling,
    )
    // H4 matters beyond its own level, because smallHeadersMarkdownStyling copies H4's inline
    // styling and underline values into H1 to H3.
    val h4TextStyle = baseTextStyle.copy(
        fontSize = 15.sp * scaling,
        fontWeight = FontWeight.Bold,
        lineHeight = 15.sp * scaling,
    )
    // H5 matches the 13sp body size and differs only by bold weight and a 14sp line height in
    // place of the body's 21sp.
    val h5TextStyle = baseTextStyle.copy(
        fontSize = 13.sp * scaling,
        fontWeight = FontWeight.Bold,
        lineHeight = 14.sp * scaling,
    )
    // H6 is 14sp, which is larger than H5, and it is the only level with normal weight, so it
    // stands apart from body text by size alone.
    val h6TextStyle = baseTextStyle.copy(
        fontSize = 14.sp * scaling,
        fontWeight = FontWeight.Normal,
        lineHeight = 14.sp * scaling,
    )
    // Each level shares this top-only padding, 12dp at scaling 1.0 and 18dp at 1.5, unless small
    // headers replace it with zero.
    val headerPadding = PaddingValues(top = 12.dp * scaling)

    // Each level's inline styling copies only size, weight and line height from its level style
    // onto baseTextStyle. Color and font family therefore stay those of the body text, which are
    // also the values the level styles inherited.
    return MarkdownStyling.Heading.create(
        baseTextStyle = baseTextStyle,
        h1 = MarkdownStyling.Heading.H1.create(
            baseTextStyle = h1TextStyle,
            inlinesStyling = InlinesStyling.create(
                baseTextStyle = baseTextStyle.copy(
                    fontSize = h1TextStyle.fontSize,
                    fontWeight = h1TextStyle.fontWeight,
                    lineHeight = h1TextStyle.lineHeight,
                ),
            ),
            underlineWidth = 0.dp,
            underlineGap = 0.dp,
            padding = headerPadding,
        ),
        h2 = MarkdownStyling.Heading.H2.create(
            baseTextStyle = h2TextStyle,
            inlinesStyling = InlinesStyling.create(
                baseTextStyle = baseTextStyle.copy(
                    fontSize = h2TextStyle.fontSize,
                    fontWeight = h2TextStyle.fontWeight,
                    lineHeight = h2TextStyle.lineHeight,
                ),
            ),
            underlineWidth = 0.dp,
            underlineGap = 0.dp,
            padding = headerPadding,
        ),
        h3 = MarkdownStyling.Heading.H3.create(
            baseTextStyle = h3TextStyle,
            inlinesStyling = InlinesStyling.create(
                baseTextStyle = baseTextStyle.copy(
                    fontSize = h3TextStyle.fontSize,
                    fontWeight = h3TextStyle.fontWeight,
                    lineHeight = h3TextStyle.lineHeight,
                ),
            ),
            underlineWidth = 0.dp,
            underlineGap = 0.dp,
            padding = headerPadding,
        ),
        h4 = MarkdownStyling.Heading.H4.create(
            baseTextStyle = h4TextStyle,
            inlinesStyling = InlinesStyling.create(
                baseTextStyle = baseTextStyle.copy(
                    fontSize = h4TextStyle.fontSize,
                    fontWeight = h4TextStyle.fontWeight,
                    lineHeight = h4TextStyle.lineHeight,
                ),
            ),
            underlineWidth = 0.dp,
            underlineGap = 0.dp,
            padding = headerPadding,
        ),
        h5 = MarkdownStyling.Heading.H5.create(
            baseTextStyle = h5TextStyle,
            inlinesStyling = InlinesStyling.create(
                baseTextStyle = baseTextStyle.copy(
                    fontSize = h5TextStyle.fontSize,
                    fontWeight = h5TextStyle.fontWeight,
                    lineHeight = h5TextStyle.lineHeight,
                ),
            ),
            underlineWidth = 0.dp,
            underlineGap = 0.dp,
            padding = headerPadding,
        ),
        h6 = MarkdownStyling.Heading.H6.create(
            baseTextStyle = h6TextStyle,
            inlinesStyling = InlinesStyling.create(
                baseTextStyle = baseTextStyle.copy(
                    fontSize = h6TextStyle.fontSize,
                    fontWeight = h6TextStyle.fontWeight,
                    lineHeight = h6TextStyle.lineHeight,
                ),
            ),
            underlineWidth = 0.dp,
            underlineGap = 0.dp,
            padding = headerPadding,
        ),
    )
}
