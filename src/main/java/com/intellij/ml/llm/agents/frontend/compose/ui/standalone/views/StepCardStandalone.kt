/*
 * Builds a chat message card: an outer row holding one full-width column that stacks a title row,
 * the body content and an optional footer row. The title row puts the optional icon, centered in
 * its own box, before the caller's title content. Theme metrics set the title's minimum height and
 * the vertical gap between blocks.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme

/**
 * Any modifier a caller passes replaces the default as a whole, so the bottom padding and the
 * rounded themed background are lost unless the caller adds them again.
 */
@Composable
fun ChatMessageCard(
    modifier: Modifier = Modifier
        .padding(bottom = 10.dp)
        .background(
            AIATheme.colors.general.background,
            RoundedCornerShape(AIATheme.metrics.roundCornerSize),
        ),
    icon: @Composable (BoxScope.() -> Unit)? = null,
    titleContent: @Composable RowScope.() -> Unit,
    titleContentHorizontalArrangement: Arrangement.HorizontalOrVertical = Arrangement.spacedBy(8.dp),
    bodyContent: @Composable ColumnScope.() -> Unit = {},
    footerContent: (@Composable RowScope.() -> Unit)? = null,
) {
    Row(
        modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives this column all the width left in the outer row, and it is the row's
        // only child.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(AIATheme.metrics.spacingBetweenBlocks),
            horizontalAlignment = Alignment.Start,
        ) {
            // heightIn keeps the title row at least titleMinHeight tall even when the icon and
            // title are shorter.
            Row(
                modifier = Modifier.fillMaxWidth().heightIn(min = AIATheme.metrics.titleMinHeight),
                horizontalArrangement = titleContentHorizontalArrangement,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With no icon, no Box is added, so the title arrangement spaces only the title's
                // own children.
                icon?.let {
                    Box(contentAlignment = Alignment.Center, content = it)
                }

                titleContent()
            }

            // The default body emits nothing.
            bodyContent()

            // The footer row is built only when footerContent is non-null, so a card without a
            // footer has no empty trailing row.
            footerContent?.let {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    footerContent()
                }
            }
        }
    }
}
