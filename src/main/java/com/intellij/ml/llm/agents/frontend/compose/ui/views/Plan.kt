/*
 * Renders a plan as a full-width column of rows, each pairing a status icon with the item's
 * description. Each description goes through parse, which counts leading dash or bullet markers.
 * That count becomes a nesting level, and indentDp turns the level into start padding. The markers
 * are removed from the text that is shown. Done items are drawn in the inactive color with
 * strike-through, and in-progress items show a progress indicator instead of an icon.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.components.TextWithIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.ProgressIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.aui.events.api.ItemStatus
import com.intellij.ml.llm.aui.events.api.PlanItem
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text

@Composable
fun Plan(plan: List<PlanItem>, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        plan.forEach { item ->
            PlanRow(item)
        }
    }
}

@Composable
private fun PlanRow(item: PlanItem) {
    // Only DONE dims the text; every other status keeps the block text color, including ERROR and
    // CANCELED.
    val isDone = item.status == ItemStatus.DONE
    val textColor = if (isDone) AIATheme.colors.general.inactiveForeground else AIATheme.colors.promptArea.blockText

    // Parsing is cached by the description string, so recomposition re-parses only when the text
    // changes.
    val parsed = remember(item.description) { parse(item.description) }
    val displayText = parsed.text
    val level = parsed.level
    val startIndent = remember(level) { indentDp(level) }

    TextWithIcon(
        icon = {
            when (item.status) {
                ItemStatus.PENDING -> {
                    Icon(
                        key = AIATheme.icons.bullet,
                        contentDescription = item.status.name,
                        tint = textColor
                    )
                }

                ItemStatus.IN_PROGRESS -> {
                    ProgressIndicator()
                }

                ItemStatus.DONE -> {
                    Icon(
                        key = AIATheme.icons.checkedIcon,
                        contentDescription = item.status.name,
                        tint = textColor
                    )
                }

                ItemStatus.ERROR -> {
                    Icon(
                        key = AIATheme.icons.balloonError,
                        contentDescription = item.status.name,
                        tint = textColor
                    )
                }
                ItemStatus.CANCELED -> {
                    Icon(
                        key = AIATheme.icons.closeIcon,
                        contentDescription = item.status.name,
                        tint = textColor
                    )
                }
            }

        },
        textContent = {
            Text(
                text = displayText,
                color = textColor,
                fontFamily = AIATheme.fonts.textFont,
                textDecoration = if (isDone) TextDecoration.LineThrough else null
            )
        },
        modifier = Modifier.padding(start = startIndent, top = 4.dp, bottom = 4.dp)
    )
}

private fun parse(description: String): ParsedPlanItem {
    // Empty input returns level 0 with the text unchanged.
    if (description.isEmpty()) return ParsedPlanItem(0, description)

    // Leading whitespace never adds to the level; only marker characters do.
    val s = description.trimStart() // remove indentation

    var markers = 0
    // Only consecutive markers count, so a space ends the run. For example, "  --* Fix tests"
    // gives 3 markers and the text "Fix tests", while "- - x" gives 1 marker and the text "- x".
    while (markers < s.length && isDashMarker(s[markers])) {
        markers++
    }

    // Without markers, the original description is returned, leading whitespace included.
    if (markers <= 0) {
        return ParsedPlanItem(0, description)
    }

    var rest = s.substring(markers)
    rest = rest.trimStart()

    return ParsedPlanItem(markers, rest)
}

/**
 * Hyphen, dash variants and bullet-like characters all mark one level each.
 */
private fun isDashMarker(ch: Char) : Boolean {
 return when (ch) {
     '-', '–', '—' -> true
     '*', '•', '·', '∙' -> true
     else -> false
 }
}

/**
 * Non-positive levels get no indent; level 3 with the default gives 72 dp.
 */
private fun indentDp(level: Int, indentPerLevel: Dp = 24.dp): Dp =
    if (level <= 0) 0.dp else indentPerLevel * level
