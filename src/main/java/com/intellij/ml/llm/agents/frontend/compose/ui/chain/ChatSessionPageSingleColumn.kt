/*
 * Lays out a chat session page as one column, with the chat on top and, when the view model holds
 * a non-empty sticky plan, a divider and the plan beneath it. The plan comes from the view model's
 * state flow, so the lower area follows it on recomposition.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.chain

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatSessionViewModel
import com.intellij.ml.llm.agents.frontend.compose.ui.views.ChatView
import com.intellij.ml.llm.agents.frontend.compose.ui.views.StickyPlan
import org.jetbrains.jewel.ui.Orientation
import org.jetbrains.jewel.ui.component.Divider

@Composable
fun ChatSessionPageSingleColumn(
  model: ChatSessionViewModel,
) {
  // These are read from the theme during composition, so a theme change recolours the page.
  val colors = AIATheme.colors
  val backgroundColor = colors.general.background
  // Collected as state so the plan area appears, updates or disappears on recomposition whenever
  // the view model emits a new sticky plan.
  val stickyPlan by model.stickyPlanState.collectAsState()
  // requiredSizeIn keeps the page at least 200dp in each direction even when the parent offers
  // less, so it overflows rather than shrinking further.
  Column(
    modifier = Modifier
      .background(backgroundColor)
      .fillMaxSize()
      .requiredSizeIn(minWidth = 200.dp, minHeight = 200.dp)
      .padding(top = 8.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    // The 10dp spacing separates the chat from the plan area only when the plan area is drawn.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
      // The weight gives the chat whatever height the plan leaves, keeping the plan pinned below
      // it.
      ChatView(
        chatSessionViewModel = model,
        modifier = Modifier.weight(1f),
      )
      // Nothing is drawn, not even the divider, when there is no plan or its plan is empty.
      stickyPlan?.let {
        if (it.plan.isNotEmpty()) {
          Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
          ) {
            // The divider uses the theme's divider colour and spans the full width, separating the
            // plan from the chat.
            Divider(
              orientation = Orientation.Horizontal,
              modifier = Modifier.fillMaxWidth(),
              color = AIATheme.colors.general.dividerColor
            )
            // The whole plan state is passed, not only its items, so the plan view can read the
            // rest of it.
            StickyPlan(planState = it)
          }
        }
      }
    }
  }
}
