/*
 * Renders a plan step as either the plan title above its plan list or the title alone, depending
 * on a collapse state that defaults to expanded. The public entry point chooses which private view
 * to show.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.intellij.ml.llm.agents.frontend.compose.model.StickyPlanState
import com.intellij.ml.llm.agents.frontend.compose.ui.components.TextWithIcon
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.Text

@Composable
fun PlanStep(planState: StickyPlanState, collapseState: CollapseState = CollapseState.Expanded) {
    when (collapseState) {
        // This one-argument call resolves to the private overload, because Kotlin prefers a
        // candidate that needs no default arguments, so it does not recurse.
        CollapseState.Expanded -> PlanStep(planState)
        CollapseState.Collapsed -> CollapsedPlanStep(planState)
    }
}

@Composable
private fun PlanStep(planState: StickyPlanState) {
    Column {
        PlanTitle(planState)
        Box {
            Plan(planState.plan)
        }
    }
}

@Composable
private fun PlanTitle(planState: StickyPlanState) {
    // The title text and icon repeat those in CollapsedPlanStep, so both views must be edited
    // together to stay alike.
    TextWithIcon(
        textContent = {
            Text(text = "Execute the plan:")
        },
        icon = {
            Icon(key = AIATheme.icons.planStepIcon, contentDescription = "Plan")
        }
    )
}

/**
 * Shows the same title text and icon as the expanded view, without the plan list.
 */
@Composable
private fun CollapsedPlanStep(
    planState: StickyPlanState
) {
    TextWithIcon(
        textContent = {
            Text(text = "Execute the plan:")
        },
        icon = {
            Icon(key = AIATheme.icons.planStepIcon, contentDescription = "Plan")
        }
    )
}
