/*
 * Builds a Compose sandbox screen that edits a plan on the left pane and previews it on the right.
 * A2ASandboxPlan keeps all editable state in remembered Compose state: the name, the description,
 * a collapsed flag and a snapshot list of EditablePlanItem. The item list is mapped into one
 * StickyPlanState, and both PlanStep and StickyPlan render that same value, so every edit shows in
 * both previews. PlanItemEditor never changes an item in place; it reports copies or a delete
 * through callbacks that act on the list by index, and CollapseIcon picks the chevron for the
 * collapse toggle.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.model.StickyPlanState
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.views.CollapseState
import com.intellij.ml.llm.agents.frontend.compose.ui.views.PlanStep
import com.intellij.ml.llm.agents.frontend.compose.ui.views.StickyPlan
import com.intellij.ml.llm.aui.events.api.ItemStatus
import com.intellij.ml.llm.aui.events.api.PlanItem
import org.jetbrains.jewel.ui.Orientation
import org.jetbrains.jewel.ui.component.Divider
import org.jetbrains.jewel.ui.component.HorizontalSplitLayout
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.IconButton
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.VerticallyScrollableContainer
import org.jetbrains.jewel.ui.icons.AllIconsKeys

@Composable
fun A2ASandboxPlan() {

    // Reset later sets the name to "Implementation Plan", not back to this initial string.
    var planName by remember { mutableStateOf("PPP  Implemen      tation Plan Impleme        ntation Plan Implementation Plan Implementation Plan Im  plementation Plan") }
    var planDescription by remember { mutableStateOf("High-level plan for the task") }
    var collapsed by remember { mutableStateOf(false) }

    // This list is rebuilt on every recomposition but is only read for the first seeding and by
    // Reset. It holds repeated descriptions, leading dash and asterisk prefixes and very long
    // text, each as its own separate entry.
    val initialItems = listOf(
        EditablePlanItem(
            "Create initial project structure Create initial project structure Create initial project structure Create initial project structure Create initial project structure",
            ItemStatus.DONE
        ),
        EditablePlanItem("Implement core logic", ItemStatus.IN_PROGRESS),
        EditablePlanItem("Implement core logic", ItemStatus.IN_PROGRESS),
        EditablePlanItem("-Implement core logic", ItemStatus.DONE),
        EditablePlanItem(" - Implement core logic", ItemStatus.IN_PROGRESS),
        EditablePlanItem(" -- Implement core logic", ItemStatus.IN_PROGRESS),
        EditablePlanItem(" * Implement core logic", ItemStatus.IN_PROGRESS),
        EditablePlanItem(
            " - Create initial project structure Create initial project structure Create initial project structure Create initial project structure Create initial project structure",
            ItemStatus.IN_PROGRESS
        ),
        EditablePlanItem("- Implement core logic", ItemStatus.IN_PROGRESS),
        EditablePlanItem("Write tests", ItemStatus.PENDING),
    )

    // remember keeps the list across recompositions, so the seeding from initialItems runs once.
    // Because it is a snapshot list, adding, removing or setting an entry triggers recomposition
    // and re-runs any derivedStateOf that read it.
    val items = remember { mutableStateListOf<EditablePlanItem>().apply { addAll(initialItems) } }

    // The remember keys make a new derived state whenever the name or description changes. Inside
    // the lambda, reading items registers the list, so item edits also recompute the value, which
    // carries only each item's status and description.
    val planVmStep by remember(planName, planDescription) {
        derivedStateOf {
            StickyPlanState(
                items.map { PlanItem(it.status, it.description) },
            )
        }
    }

    // The first slot is the editor and the second slot is the live preview of the same state.
    HorizontalSplitLayout(
        first = {
            Column(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Plan header
                SandboxLabeledTextArea(
                    "Plan name", planName,
                    onValueChange = { planName = it },
                    modifier = Modifier.fillMaxWidth()
                )
                // The description field starts at least two lines tall and may grow past that.
                SandboxLabeledTextArea(
                    "Plan description", planDescription,
                    lineLimits = TextFieldLineLimits.MultiLine(minHeightInLines = 2),
                    onValueChange = { planDescription = it },
                    modifier = Modifier.fillMaxWidth()
                )

                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("Plan items")
                        // Appends a PENDING "New step" at the end, so with 10 items it becomes
                        // index 10, shown as "Item #11".
                        IconButton(onClick = {
                            items.add(EditablePlanItem("New step", ItemStatus.PENDING))
                        }) {
                            Text("Add")
                        }
                    }

                    // weight(1f) gives the scrolling list the column's leftover height, which
                    // keeps the controls row below it visible.
                    VerticallyScrollableContainer(modifier = Modifier.fillMaxWidth().weight(1f)) {
                        Column() {
                            // Editors are placed by position with no keys, and each callback
                            // captures the index of its recomposition. Deleting index 2 of 10
                            // shifts the later items down one place, and the next pass renumbers
                            // them from "Item #3".
                            items.forEachIndexed { index, it ->
                                PlanItemEditor(
                                    index,
                                    it,
                                    onDelete = { items.removeAt(index) },
                                    onChange = { new -> items[index] = new })
                            }
                        }
                    }

                    // Controls row
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Flipping collapsed changes both the icon drawn here and the
                        // CollapseState given to PlanStep.
                        IconButton(onClick = { collapsed = !collapsed }) {
                            CollapseIcon(collapsed)
                        }
                        // The list is cleared before re-adding, so Reset never leaves added items
                        // behind or duplicates the seeds.
                        IconButton(onClick = {
                            items.clear(); items.addAll(initialItems)
                            planName = "Implementation Plan"; planDescription = "High-level plan for the task"
                        }) {
                            Text("Reset")
                        }
                    }
                }
            }
        },
        second = {
            Column(
                modifier = Modifier.padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The collapsed flag chooses which CollapseState is passed.
                PlanStep(
                    planVmStep,
                    collapseState = if (collapsed) CollapseState.Collapsed else CollapseState.Expanded
                )

                // Takes the free vertical space so the sticky-plan block is pushed toward the
                // bottom of the pane.
                Spacer(Modifier.weight(1f))

                Column() {
                    // The gray background sets the label apart from the sample text below it.
                    Text("Sticky plan: ", modifier = Modifier.background(Color.Gray))
                    // No line after the opening quotes is indented, so trimIndent leaves these
                    // four lines unchanged.
                    Text(
                        """Some Text here
AI Agent is writting something..
This line also is not empty
Like a chat""".trimIndent()
                    )

                    Spacer(Modifier.height(20.dp))

                    Divider(
                        orientation = Orientation.Horizontal,
                        modifier = Modifier.fillMaxWidth(),
                        color = AIATheme.colors.general.dividerColor
                    )

                    // StickyPlan gets the same planVmStep as PlanStep above, so both previews stay
                    // in step.
                    StickyPlan(planVmStep)
                }

            }
        }
    )
}

/**
 * Draws one item card; it reports edits as modified copies through onChange and deletion through
 * onDelete.
 */
@Composable
private fun PlanItemEditor(
    index: Int,
    item: EditablePlanItem,
    onDelete: () -> Unit,
    onChange: (EditablePlanItem) -> Unit,
) {
    // Because padding comes before border, the rounded border is drawn 8dp inside the card's outer
    // edge.
    Column(
        modifier = Modifier.fillMaxWidth().padding(8.dp)
                .border(1.dp, color = AIATheme.colors.general.inactiveForeground, shape = RoundedCornerShape(AIATheme.metrics.roundCornerSize)),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // index is zero-based, so the first item is shown as "Item #1".
            Text("Item #${index + 1}")
            IconButton(onClick = onDelete) {
                Text("Delete")
            }
        }

        // sizeIn caps the field at 200dp tall while letting it fill the card's width.
        SandboxLabeledTextArea(
            label = "Description",
            value = item.description,
            lineLimits = TextFieldLineLimits.MultiLine(minHeightInLines = 2),
            onValueChange = { onChange(item.copy(description = it)) },
            modifier = Modifier.sizeIn(maxHeight = 200.dp).fillMaxWidth()
        )

        // ItemStatus.entries offers every status in declaration order, and choosing one emits a
        // copy that keeps the current description.
        LabeledSandboxDropdown(
            label = "Status",
            items = ItemStatus.entries,
            selectedItem = item.status,
            onValueChange = { onChange(item.copy(status = it)) },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Shows a right chevron when collapsed and a down chevron when expanded; the content description
 * names the action a click would take.
 */
@Composable
private fun CollapseIcon(collapsed: Boolean) {
    Icon(
        key = if (collapsed) AllIconsKeys.General.ChevronRight else AllIconsKeys.General.ChevronDown,
        contentDescription = if (collapsed) "Expand" else "Collapse",
    )
}
