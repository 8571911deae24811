/*
 * Shows content in a box capped at a maximum height, with an expand/collapse control drawn by a
 * caller-supplied actions slot below it. ExpandableBox holds the expanded flag and the box's last
 * measured pixel height. Each layout pass updates that height, which decides whether the toggle
 * shows. That flag, the expanded state and a toggle callback are then passed to the slot. Two
 * ready-made slots are provided: a button with an animated label, and a text link.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.jetbrains.jewel.ui.component.Link
import org.jetbrains.jewel.ui.component.OutlinedButton
import org.jetbrains.jewel.ui.component.Text

@Composable
internal fun ExpandableBox(
    modifier: Modifier = Modifier,
    maxHeight: Dp = 150.dp,
    initiallyExpanded: Boolean = false,
    actions: @Composable (showExpandToggle: Boolean, isExpanded: Boolean, toggleExpanded: () -> Unit) -> Unit = ExpandableAction(),
    content: @Composable () -> Unit
) {
    // Both values survive recomposition; the height starts at 0, so before the first layout the
    // toggle shows only if initiallyExpanded is true.
    var isExpanded by remember { mutableStateOf(initiallyExpanded) }
    var actualHeightPx by remember { mutableStateOf(0) }
    val density = LocalDensity.current

    // While collapsed, heightIn limits the measured height to maxHeight, so content taller than
    // the cap measures at about maxHeight and passes the check, while shorter content stays below
    // it.
    val showExpandToggle = remember(actualHeightPx, isExpanded) {
        val actualHeightDp = with(density) { actualHeightPx.toDp() }
        // The 1.dp slack absorbs pixel rounding. At density 2 with maxHeight 150.dp, a measured
        // 299px is 149.5dp, which is at least 149dp, so the toggle shows. It stays shown while
        // expanded, so the box can be collapsed again.
        isExpanded || actualHeightDp >= (maxHeight - 1.dp)
    }

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Container with constrained height
        Box(
            modifier = modifier
                .animateContentSize()
                .heightIn(
                    max = if (isExpanded) Dp.Infinity else maxHeight
                )
                .onGloballyPositioned { coordinates ->
                    actualHeightPx = coordinates.size.height
                }
        ) {
            content()
        }

        // Flipping the flag lifts or restores the height cap, and animateContentSize animates the
        // resulting size change.
        actions(showExpandToggle, isExpanded) { isExpanded = !isExpanded }
    }
}


/**
 * Default slot for ExpandableBox, returning a lambda that draws nothing when the toggle is hidden.
 */
@Composable
internal fun ExpandableAction(): @Composable (showExpandToggle: Boolean, isExpanded: Boolean, toggleExpanded: () -> Unit) -> Unit = { showExpandToggle, isExpanded, toggleExpanded ->
    // Expand/collapse button (only show if content is long)
    if (showExpandToggle) {
        OutlinedButton(
            onClick = toggleExpanded,
            modifier = Modifier.padding(start = 8.dp)
        ) {
            // Keyed on isExpanded, so the label swap is animated.
            AnimatedContent(isExpanded) {
                Text(if (it) "Show Less" else "Show More")
            }
        }
    }
}

/**
 * Alternative slot that also shows its link whenever expanded, even if a caller passes
 * showExpandToggle as false.
 */
internal val ExpandableBoxToggleContent: @Composable (Boolean, Boolean, () -> Unit) -> Unit =
  { showExpandToggle, isExpanded, onToggleExpand ->
    if (showExpandToggle || isExpanded) {
      Link(if (isExpanded) "Collapse" else "Expand", onToggleExpand)
    }
  }
