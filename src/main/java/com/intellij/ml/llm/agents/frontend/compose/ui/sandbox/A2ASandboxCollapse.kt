/*
 * A sandbox screen that pairs three editable text areas on the left with a live, scrollable
 * preview on the right, where the edited texts are rendered around two CollapsiblePanel instances.
 * A2ACollapseSandbox owns each text in remembered state. The editor callbacks write that state
 * back, which recomposes the preview Text and panel content that read it. On each global layout
 * pass, the preview's scroll container reports its position and size in root space. Those bounds,
 * the container's coordinates and its scroll state are passed to every descendant through
 * composition locals. Fixed-height colored bars mark the edges above, inside and below the scroll
 * area.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel.ViewportBounds
import com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel.LocalVerticalScrollState
import com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel.LocalViewportBounds
import com.intellij.ml.llm.agents.frontend.compose.ui.components.collapsiblePanel.LocalViewportCoordinates
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.component.VerticallyScrollableContainer

/**
 * Takes no parameters and keeps all sandbox state itself; remember keeps the texts across
 * recompositions, but they are lost once this composable leaves the composition.
 */
@Composable
fun A2ACollapseSandbox() {
    // Editable texts shown in the right preview
    var leftText by remember {
        // trimIndent removes only the smallest indent shared by non-blank lines, plus a blank
        // first and last line. The body lines start at column zero, so that shared indent is zero
        // and the heading line keeps its leading spaces.
        mutableStateOf(
            """
        # Collapsible Panel Sandbox — Intro

This introduction renders as Text. It is intentionally verbose to test wrapping, spacing, and readability.

## Goal
Validate the UX and layout behavior of a collapsible panel component.

### Success criteria
- The header can be clicked to expand and collapse the content.
- The content area remains at a fixed height of `300dp` when expanded.
- The inner content supports vertical and horizontal scrolling so that very long lines are still accessible.
- The surrounding page continues to scroll independently to reveal content that appears before and after the panel.

### Additional notes
1. Try editing the texts on the left and observe how the preview updates in real time.
2. Use very long lines and tall paragraphs to stress-test the scroll behavior.
3. Consider keyboard navigation and accessibility later.

You can include links like [Sample Site](https://www.sample-site.example/) and inline `code` for emphasis.
            """.trimIndent()
        )
    }
    // Each ${'$'} yields a literal dollar sign, so the sample code shows template syntax as text
    // instead of interpolating values into this raw string.
    var collapsibleText by remember {
        mutableStateOf(
            """
        ## Collapsible content (Text)

Below is a fenced code block and a JSON sample. Use the scrollbars to navigate both vertically and horizontally.

```kotlin
fun example(x: Int): String {
    val data = (0..5000).joinToString(separator = ", ") { it.toString() }
    return "Value = ${'$'}x, data length = ${'$'}{data.length}\n" + data
}

// Intentionally long line to test horizontal scrolling:
val ultraLongLine = "=".repeat(240) + " <—— extremely long line ——> " + "=".repeat(240)
println(ultraLongLine)
```

```json
{
  "name": "Collapsible Panel",
  "version": "1.0.0",
  "description": "A test payload deliberately made verbose to check scrolling behavior across both axes.",
  "items": [
    {"id": 1, "label": "Alpha",   "values": [1, 2, 3, 4, 5]},
    {"id": 2, "label": "Beta",    "values": [10, 20, 30, 40, 50]},
    {"id": 3, "label": "Gamma",   "values": [100, 200, 300, 400, 500]},
    {"id": 4, "label": "Delta",   "values": [1000, 2000, 3000, 4000, 5000]}
  ]
}
```
            """.trimIndent()
        )
    }
    // This text is shown twice in the preview, once after each panel section, so one edit updates
    // both places.
    var tailText by remember {
        mutableStateOf(
            """
        ## Trailing section

This block appears after the collapsible panel and should be reachable via the outer vertical scroll even when the panel is expanded.

### Tips
- Resize your window to test different widths and ensure the inner horizontal scrollbar works as expected.
- Paste content with extremely long tokens or URLs to stress-test layout stability.
- Confirm that clicking the panel header reliably toggles expansion state without affecting the outer scroll position.

> Pro tip: you can edit this text on the left — it updates in real time.

### More examples
You can also add lists, code, and quotes here to verify formatting:

1. Ordered items continue the flow after the panel.
2. Long paragraphs should wrap normally and remain readable.
3. Links like https://tracker.sample-site.example/ are still clickable.

```text
This is a code block in the tail section.
Use it to check spacing and scroll behavior after the collapsible area.
```

> Note: This extra content was added to ensure tailText has enough material for realistic testing.
            """.trimIndent()
        )
    }

    // The editor column has a fixed 360dp width, and the preview column takes whatever horizontal
    // space remains in the row.
    Row(
        modifier = Modifier.fillMaxSize().padding(12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Left editors
        Column(
            modifier = Modifier.width(360.dp).fillMaxHeight().padding(end = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The lambda assigns the new value to leftText. Because the preview's first Text reads
            // the same state, each keystroke recomposes it.
            SandboxLabeledTextArea(
                label = "Top text (shows first in the right preview)",
                value = leftText,
                onValueChange = { leftText = it },
                modifier = Modifier.fillMaxWidth()
            )

            SandboxLabeledTextArea(
                label = "Collapsible panel text (code)",
                value = collapsibleText,
                onValueChange = { collapsibleText = it },
                modifier = Modifier.fillMaxWidth()
            )

            SandboxLabeledTextArea(
                label = "Trailing text (after the collapsible)",
                value = tailText,
                onValueChange = { tailText = it },
                modifier = Modifier.fillMaxWidth()
            )
        }

        // Right preview
        val rightScroll = rememberScrollState()

        // Track the coordinates and root bounds of the right preview viewport
        var viewportCoordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
        // This stays all zeros until the first onGloballyPositioned callback. Readers of
        // LocalViewportBounds see that value during the first composition.
        var stickyViewportBounds by remember { mutableStateOf(ViewportBounds(0f, 0f, 0f, 0f)) }

        // The red and green bars keep their 40dp heights, and the weighted scroll container
        // between them takes the remaining height of this column.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            Box(modifier = Modifier.height(40.dp).fillMaxWidth().background(Color.Red))


            // clipToBounds stops scrolled content from drawing over the red and green bars outside
            // the viewport.
            VerticallyScrollableContainer(
                modifier = Modifier
                    .clipToBounds()
                    .weight(1f)
                    .fillMaxHeight()
                    .onGloballyPositioned { c ->
                        viewportCoordinates = c
                        // positionInRoot and size are both in pixels. For example, a container at
                        // root (372, 52) that is 800 by 600 pixels gives bounds of left 372, top
                        // 52, right 1172 and bottom 652.
                        val pos = c.positionInRoot()
                        val left = pos.x
                        val top = pos.y
                        val right = left + c.size.width
                        val bottom = top + c.size.height
                        // Writing state from a layout callback schedules a recomposition, so the
                        // locals below receive the new bounds on a later frame, not during the
                        // current one.
                        stickyViewportBounds = ViewportBounds(left, top, right, bottom)
                    },
                scrollState = rightScroll
            ) {
                // These values are visible only to content inside the scroll container. Because
                // rightScroll is the same state the container uses, descendants that read
                // LocalVerticalScrollState see the outer scroll position.
                CompositionLocalProvider(
                    LocalViewportBounds provides stickyViewportBounds,
                    LocalViewportCoordinates provides viewportCoordinates,
                    LocalVerticalScrollState provides rightScroll
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(0.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {


                        // 1) Top text (Text)
                        Text(text = leftText, modifier = Modifier.fillMaxWidth())

                        // 2) Collapsible panel
                        CollapsiblePanel(
                            header = {
                                Text(text = "Collapsible panel (click to toggle)")
                            },
                            {
                                // The panel content is three copies of the edited text, each
                                // followed by two line breaks. A 10-line input, with 9 internal
                                // newlines, therefore gives 3 × 11 = 33 newlines, including a
                                // trailing blank line.
                                Text(text = (collapsibleText + "\n\n").repeat(3))
                            }
                        )

                        // 3) Trailing text (Text)
                        Text(text = tailText, modifier = Modifier.fillMaxWidth())

                        // Small extra spacer
                        Spacer(modifier = Modifier.height(24.dp))

                        // This nested column places the second panel directly between magenta and
                        // blue bars, so its collapsed and expanded edges can be compared against
                        // fixed markers that scroll with the content.
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {


                            // This marker is part of the scrolled content, unlike the red bar,
                            // which stays fixed above the viewport.
                            Box(modifier = Modifier.height(40.dp).fillMaxWidth().background(Color.Magenta))

                            // 2) Collapsible panel
                            CollapsiblePanel(
                                header = {
                                    Text(text = "Collapsible panel (click to toggle)")
                                },
                                {
                                    // This second panel renders the same collapsibleText as the
                                    // first, so one edit changes both panels.
                                    Text(text = (collapsibleText + "\n\n").repeat(3))
                                }
                            )

                            // The blue bar sits directly under the second panel, so its position
                            // shifts whenever that panel's height changes.
                            Box(modifier = Modifier.height(40.dp).fillMaxWidth().background(Color.Blue))

                        }

                        // 3) Trailing text (Text)
                        Text(text = tailText, modifier = Modifier.fillMaxWidth())

                        // Small extra spacer
                        Spacer(modifier = Modifier.height(24.dp))
                    }
                }
            }

            // This marker lies outside the scroll container and stays pinned below the viewport,
            // whatever the scroll position.
            Box(modifier = Modifier.height(40.dp).fillMaxWidth().background(Color.Green))
        }
    }
}
