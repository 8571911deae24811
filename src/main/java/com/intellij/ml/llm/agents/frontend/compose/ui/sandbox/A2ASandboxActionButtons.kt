/*
 * Builds a sandbox screen where one width value, from 120 to 800 dp, can be set with a Slider or
 * by dragging anywhere over the slider's area. That width is applied to two red, 40 dp high boxes
 * pinned to the right. The first box holds an ActionButtonBar with ten actions whose handlers do
 * nothing. The second holds a WeightedResizeBar that mixes two text items with the same actions.
 * Both boxes read the same widthDp state, so one gesture resizes both together.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.components.ActionButtonBar
import com.intellij.ml.llm.agents.frontend.compose.ui.components.ActionButtonData
import com.intellij.ml.llm.agents.frontend.compose.ui.components.ActionsBarItemData
import com.intellij.ml.llm.agents.frontend.compose.ui.components.TextItemData
import com.intellij.ml.llm.agents.frontend.compose.ui.components.WeightedResizeBar
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import org.jetbrains.jewel.ui.component.Slider
import org.jetbrains.jewel.ui.component.Text

@Composable
fun A2ASandboxActionButtons() {
    // Remembered so the chosen width survives recomposition; it starts at 420, inside the range
    // shared by the slider and the drag handler.
    var widthDp by remember { mutableStateOf(420f) }
    val minWidth = 120f
    val maxWidth = 800f

    // Pixel width of the slider area, set by onSizeChanged; it stays 0 until first layout, and the
    // drag handler skips drags while it is 0 so it never divides by zero.
    var sliderAreaWidth by remember { mutableIntStateOf(0) }

    val icons = AIATheme.icons

    // Rebuilt on each recomposition; every click handler is an empty lambda, so the buttons only
    // exercise layout.
    val actions = listOf(
        ActionButtonData(icons.attachment, "Attach", {}),
        ActionButtonData(icons.refresh, "Refresh", {}),
        ActionButtonData(icons.edit, "Edit", {}),
        ActionButtonData(icons.show, "Show", {}),
        ActionButtonData(icons.terminal, "Terminal", {}),
        ActionButtonData(icons.chatResponses, "Perplexity", {}),
        ActionButtonData(icons.addToVcs, "Add to VCS", {}),
        ActionButtonData(icons.copyIcon, "Copy", {}),
        ActionButtonData(icons.backIcon, "Back", {}),
        ActionButtonData(icons.forwardIcon, "Forward", {}),
    )

    Column(modifier = Modifier.padding(12.dp)) {
        Text("ActionButtonBar sandbox: resize the container to test overflow")

        Row(modifier = Modifier.padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Width: ${widthDp.toInt()} dp")

            Box(
                modifier = Modifier
                    .padding(horizontal = 12.dp)
                    .weight(1f)
                    .onSizeChanged { sliderAreaWidth = it.width }
                    .pointerInput(Unit) {
                        // Keyed on Unit, so one detector lives for the composable's lifetime; it
                        // reads sliderAreaWidth and widthDp through state and so sees current
                        // values without restarting.
                        detectDragGestures { _: PointerInputChange, dragAmount: androidx.compose.ui.geometry.Offset ->
                            if (sliderAreaWidth > 0) {
                                // Scales a pixel drag to the dp range in proportion; with a 400 px
                                // area, a 100 px drag gives 100 / 400 × 680 = 170 dp.
                                val deltaDp = (dragAmount.x / sliderAreaWidth.toFloat()) * (maxWidth - minWidth)
                                // Clamping keeps the drag inside the slider's range; for example,
                                // 750 + 170 = 920 is cut to 800.
                                widthDp = (widthDp + deltaDp).coerceIn(minWidth, maxWidth)
                            }
                        }
                    }
            ) {
                // The slider writes straight into widthDp, so it and the drag handler share one
                // source of truth.
                Slider(
                    widthDp,
                    { widthDp = it },
                    modifier = Modifier.fillMaxWidth(),
                    valueRange = minWidth..maxWidth
                )
            }

            Text(widthDp.toInt().toString())
        }

        // Converted once, so both boxes below get exactly the same width.
        val targetWidth = widthDp.dp

        // End alignment keeps the boxes' right edges fixed, so a width change grows or shrinks
        // them toward the left.
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
            // Resizable container to demonstrate adaptive behavior
            Box(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .width(targetWidth)
                    .height(40.dp)
                    .background(Color.Red),
                contentAlignment = Alignment.CenterEnd
            ) {
                ActionButtonBar(actions)
            }

            Text("WeightedResizeBar: text drops first, then inner bar shrinks", modifier = Modifier.padding(top = 16.dp))
            Box(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .width(targetWidth)
                    .height(40.dp)
                    .background(Color.Red),
                contentAlignment = Alignment.CenterEnd
            ) {
                // Two text labels of different lengths come before the action bar item, and all
                // three share the same width-bound box.
                val items = listOf(
                    TextItemData("Leading text label"),
                    TextItemData("Leading text label 123"),
                    ActionsBarItemData(actions)
                )
                // Maps each item to the composable content that renders it
                WeightedResizeBar(items, { item ->
                    when (item) {
                        is TextItemData -> { { Text(item.text) } }
                        is ActionsBarItemData -> {
                            { ActionButtonBar(item.actions) }
                        }
                        else -> { {} }
                    }
                })
            }
        }
    }
}
