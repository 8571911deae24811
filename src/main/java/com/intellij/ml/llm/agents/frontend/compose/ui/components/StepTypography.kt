/*
 * Provides the text composables for step panels: a tagged header title, markdown rendered with the
 * assistant styling, plain body text, and footer text in the theme's text font. Each takes
 * optional colors that default to Color.Unspecified, and each either passes them on or resolves
 * them in its own way.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import com.intellij.ml.llm.agents.frontend.compose.ui.getForcedOrDefaultColor
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.markdownUrlClickHandler
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.FullFeaturedMarkdown
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.theming.ProvideAIAssistantMarkdownStyling
import org.jetbrains.jewel.foundation.theme.LocalContentColor
import org.jetbrains.jewel.ui.component.Text

@Composable
fun HeaderTitleText(text: String, color: Color = Color.Unspecified) {
    // The test tag lets UI tests find the title by the string HeaderTitleText.
    Text(
        text = text,
        modifier = Modifier.testTag("HeaderTitleText"),
        color = color,
    )
}

@Composable
fun StyledMarkdownText(text: String, primaryColor: Color = Color.Unspecified, secondaryColor: Color = Color.Unspecified) {
    // Both colors go through getForcedOrDefaultColor before the markdown styling receives them; link
    // clicks are routed to markdownUrlClickHandler.
    ProvideAIAssistantMarkdownStyling(getForcedOrDefaultColor(primaryColor), getForcedOrDefaultColor(secondaryColor)) {
        FullFeaturedMarkdown(markdown = text, onUrlClick = markdownUrlClickHandler)
    }
}

@Composable
fun StyledTextArea(text: String, color: Color = Color.Unspecified) {
    // An unspecified color is replaced here by the ambient LocalContentColor, so the text follows
    // the surrounding content color instead of passing Unspecified on to Text.
    val resolvedColor = if (color == Color.Unspecified) LocalContentColor.current else color
    Text(
        text = text,
        color = resolvedColor,
    )
}

@Composable
fun FooterStyledText(text: String, color: Color = Color.Unspecified) {
    // Unlike the other texts here, this one sets its font family explicitly from AIATheme.
    Text(
        text = text,
        color = color,
        fontFamily = AIATheme.fonts.textFont,
    )
}
