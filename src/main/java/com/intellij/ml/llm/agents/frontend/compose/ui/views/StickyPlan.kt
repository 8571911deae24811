/*
 * Renders a plan panel that is either a single clickable header row showing progress like "2/5
 * completed", or that header plus a resizable, scrollable card of plan steps. StickyPlan holds the
 * expanded flag and swaps the two layouts, handing each a callback that flips it. In the expanded
 * layout a thin drag strip on top turns vertical drags into a panel height kept between 100 and
 * 350 dp. One scroll state is shared by the step list and the edge gradients, so each fade shows
 * only while content is hidden on that side.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.intellij.ml.llm.agents.frontend.compose.model.StickyPlanState
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StepCardContent
import com.intellij.ml.llm.agents.frontend.compose.ui.components.stepCardStyle
import com.intellij.ml.llm.agents.frontend.compose.ui.components.stepPanelGap
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.ProvideProgressIndicator
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import java.awt.Cursor
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.VerticallyScrollableContainer
import org.jetbrains.jewel.ui.icons.AllIconsKeys

@Composable
fun StickyPlan(planState: StickyPlanState) {
    // Remembered locally rather than stored in StickyPlanState, so the panel starts collapsed and
    // resets if StickyPlan leaves the composition.
    var expanded by remember { mutableStateOf(value = false) }

    ProvideProgressIndicator(planState.agentId) {
        if (expanded) {
            ExpandedStickyPlan(planState = planState, onCollapse = { expanded = false })
        } else {
            // The collapsed header gets the same 8 dp start, top and end padding the expanded
            // Column applies, so the header does not shift when toggled.
            CollapsedStickyPlan(planState, onExpand = { expanded = true }, modifier = Modifier.padding(start = 8.dp, top = 8.dp, end = 8.dp))
        }
    }
}

@Composable
private fun CollapsedStickyPlan(planState: StickyPlanState, onExpand: () -> Unit, modifier: Modifier = Modifier) {
    StickyPlanHeader(planState, expanded = false, onExpand, modifier)
}

@Composable
private fun StickyPlanHeader(planState: StickyPlanState, expanded: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .requiredHeight(20.dp)
                .clickable(onClick = onClick)
                .pointerHoverIcon(icon = PointerIcon.Hand, overrideDescendants = true),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top,
        ) {
            if (expanded) {
                Icon(key = AllIconsKeys.General.ChevronDown, contentDescription = "Expand")
            } else {
                Icon(key = AllIconsKeys.General.ChevronUp, contentDescription = "Expand")
            }
            Text("Plan")
        }
        // Shows completed against the total step count, for example completed 2 of a 5-step plan
        // reads "2/5 completed".
        Text(
            text = "${planState.completed}/${planState.plan.size} completed",
            color = AIATheme.colors.general.inactiveForeground,
        )
    }
}

@Composable
private fun ExpandedStickyPlan(planState: StickyPlanState, onCollapse: () -> Unit) {
    // Starts at 175 dp and lives only while the expanded view is composed, so collapsing and
    // expanding again restores 175 dp.
    var stickyPlanHeight by remember { mutableStateOf(175.dp) }
    val density = LocalDensity.current
    // The strip sits on top, so the pixel delta is converted to dp and subtracted: dragging up 20
    // px at density 2 turns 175 dp into 185 dp. The result is clamped to 100..350 dp. The lambda
    // is rebuilt only when density changes and reads the current height through the state delegate
    // each time.
    val onDrag =
        remember(density) {
            { delta: Float -> stickyPlanHeight = (stickyPlanHeight - with(density) { delta.toDp() }).coerceIn(100.dp..350.dp) }
        }

    // This fixed height is the area the step card below fills with fillMaxSize.
    Box(modifier = Modifier.height(stickyPlanHeight.coerceIn(100.dp..350.dp))) {
        // The higher zIndex draws the strip above the Column, so it gets pointer input where it
        // overlaps the header's top padding.
        StickyPlanDraggableZone(onDrag = onDrag, modifier = Modifier.fillMaxWidth().zIndex(1f))

        Column(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 8.dp, end = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            StickyPlanHeader(planState, expanded = true, onCollapse)

            // Only the step card is selectable; the header stays outside so its click handling is
            // unaffected.
            SelectionContainer {
                StickyPlanContentCard(planState)
            }
        }
    }
}

@Composable
private fun StickyPlanDraggableZone(onDrag: (Float) -> Unit, modifier: Modifier = Modifier) {
    // The AWT north-resize cursor is wrapped as a Compose PointerIcon for hover.
    val cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR)

    Box(
        modifier =
            modifier
                .height(10.dp)
                .pointerHoverIcon(icon = PointerIcon(cursor))
                .pointerInput(Unit) {
                    // Each drag event reports an offset since the previous one; only the y part is
                    // used, and consuming the change keeps enclosing handlers from also acting on
                    // it.
                    detectDragGestures { change, dragAmount ->
                        change.consume()
                        onDrag(dragAmount.y)
                    }
                },
    )
}

@Composable
private fun StickyPlanContentCard(planState: StickyPlanState) {
    // Created here so the same state drives both the scrolling list and the gradient overlays.
    val scrollState = rememberScrollState()
    StepCardContent(
        body = {
            Box(modifier = Modifier.fillMaxSize()) {
                StickyPlanContent(scrollState, planState, modifier = Modifier.padding(horizontal = stepPanelGap()))
                // Declared after the content so the gradients draw on top of it within the Box.
                StickyPlanGradient(scrollState)
            }
        },
        modifier = Modifier.fillMaxSize().stepCardStyle(),
    )
}

@Composable
private fun StickyPlanContent(scrollState: ScrollState, planState: StickyPlanState, modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxWidth()) {
        VerticallyScrollableContainer(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            scrollState = scrollState,
        ) {
            Plan(planState.plan, modifier = Modifier.padding(vertical = stepPanelGap()))
        }
    }
}

@Composable
private fun BoxScope.StickyPlanGradient(scrollState: ScrollState) {
    // derivedStateOf triggers recomposition only when these booleans flip, not on every scrolled
    // pixel. When the steps fit, maxValue is 0, so neither gradient shows.
    val showTopGradient by remember { derivedStateOf { scrollState.value > 0 } }
    val showBottomGradient by remember { derivedStateOf { scrollState.value < scrollState.maxValue } }
    val gradientColor = AIATheme.colors.plan.gradientColor

    // Fades from the solid colour at the top edge to transparent, hinting at steps scrolled out
    // above.
    if (showTopGradient) {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(16.dp)
                    .background(
                        brush =
                            Brush.verticalGradient(
                                listOf(
                                    gradientColor,
                                    gradientColor.copy(alpha = 0f),
                                ),
                            ),
                    ).align(Alignment.TopCenter),
        )
    }
    // Reversed fade anchored at the bottom, shown until the list reaches maxValue.
    if (showBottomGradient) {
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(16.dp)
                    .background(
                        brush =
                            Brush.verticalGradient(
                                listOf(
                                    gradientColor.copy(alpha = 0f),
                                    gradientColor,
                                ),
                            ),
                    ).align(Alignment.BottomCenter),
        )
    }
}
