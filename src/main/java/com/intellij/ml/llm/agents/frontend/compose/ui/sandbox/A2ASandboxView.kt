/*
 * Builds a developer sandbox screen for previewing chat and agent UI pieces. A row of clickable
 * chips picks one entry from a fixed tab list, and only that tab's content is composed below a
 * divider. The tab list is built once per project and remembered, while the selected index is
 * plain composition state. The first tab holds a sandbox chat session bound to a remembered
 * coroutine scope, with buttons that send a chat notification after a five-second countdown.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.chain.ChatSessionPageSingleColumn
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.Button
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.chat.shared.ChatSessionNotificationType
import com.intellij.openapi.project.Project
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.jetbrains.jewel.ui.component.Text

/**
 * Each tab's content receives the project, but only the first tab reads it, to create its chat
 * session.
 */
private fun sandboxTabs(project: Project): List<A2ASandboxTab> = listOf(
    A2ASandboxTab("Static Events") {
      val cs = rememberCoroutineScope()
      // Keyed on the scope, so a new scope yields a new session bound to it rather than reusing
      // one tied to a cancelled scope.
      val chat = remember(cs) {
        createSandboxChatSession(project, cs)
      }
      Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Weight 1 gives the chat page all the height left over after the divider, the caption row
        // and the button row.
        Box(Modifier.weight(1f)) {
          ChatSessionPageSingleColumn(chat.model)
        }
        Box(Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(AIATheme.colors.general.inactiveForeground))
        Row {
          Text("Show notification (5 sec delay, IDE frame should be unfocused)")
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
          createNotificationButton(cs, chat, ChatSessionNotificationType.RequireHumanAttention)
          createNotificationButton(cs, chat, ChatSessionNotificationType.TaskFinished)
        }
      }
    },
  A2ASandboxTab("Agent Event Block") {
    A2ASandboxEventBlockViewWithPreview()
  },
  A2ASandboxTab("Plan") {
    A2ASandboxPlan()
  },
  A2ASandboxTab("Collapse Debug") {
    A2ACollapseSandbox()
  },
  A2ASandboxTab("Action Buttons") {
    A2ASandboxActionButtons()
  },
  A2ASandboxTab("Attachments") {
    A2ASandboxAttachments()
  },
  A2ASandboxTab("DiffView") {
    A2ASandboxDiffView()
  },
  A2ASandboxTab("DiffView (List)") {
    A2ASandboxResultView()
  },
  A2ASandboxTab("ThinkingBlock") {
    ThinkingBlockSandboxView()
  }
)

@Composable
fun A2ASandbox(project: Project) {
  // Starts at 0, the first tab, and is only ever set from indices of the same list, so the lookup
  // below stays in range.
  var selectedTabIndex by remember {
    mutableIntStateOf(0)
  }
  // Rebuilt only when the project changes, so the tab list and its content lambdas are not
  // recreated on every recomposition.
  val tabs = remember(project) {
    sandboxTabs(project)
  }
  Column(
    Modifier
      .background(AIATheme.colors.general.background)
      .fillMaxSize(),
    verticalArrangement = Arrangement.spacedBy(8.dp)
  ) {
    FlowRow(Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.spacedBy(3.dp),
      verticalArrangement = Arrangement.spacedBy(3.dp)) {
      tabs.forEachIndexed { tabIndex, tab ->
        TabBox(tab.title, selected = tabIndex == selectedTabIndex) {
          selectedTabIndex = tabIndex
        }
      }
    }
    Box(Modifier
          .fillMaxWidth()
          .height(1.dp)
          .background(AIATheme.colors.general.inactiveForeground))
    Column(
      Modifier.padding(12.dp, 8.dp).fillMaxSize(),
      verticalArrangement = Arrangement.Top
    ) {
      // Only the selected tab is composed; the others are not composed at all while another tab is
      // shown.
      tabs[selectedTabIndex].content(project)
    }
  }
}

@Composable
private fun createNotificationButton(cs: CoroutineScope, chat: SandboxChatSession, type: ChatSessionNotificationType) {
  // Null means idle; during a countdown it holds the seconds left, from 5 down to 1.
  var remainingSeconds by remember {
    mutableStateOf<Int?>(null)
  }
  // For example, two ticks into a TaskFinished countdown the label reads "TaskFinished (in 3)".
  val label = type.name + if (remainingSeconds == null) "" else " (in $remainingSeconds)"
  // Remembered so the same click lambda is reused while the countdown triggers recompositions.
  val onClick: () -> Unit = remember(cs, chat, type) {
    {
      cs.launch {
        // The finally block clears the countdown even if the scope is cancelled mid-delay or the
        // send throws, so the label returns to its idle form.
        try {
          // Five one-second delays, so the notification is sent about five seconds after the
          // click.
          for (i in 5 downTo 1) {
            remainingSeconds = i
            delay(1.seconds)
          }
          chat.notifications.send(type)
        } finally {
          remainingSeconds = null
        }
      }
    }
  }
  Button(label, Modifier, false, remainingSeconds == null, onClick)
}

@Composable
private fun TabBox(label: String, selected: Boolean, onClick: () -> Unit) {
  val shape = RoundedCornerShape(8.dp)
  val bg = if (selected) {
    AIATheme.colors.reportChip.backgroundHovered
  } else {
    AIATheme.colors.reportChip.background
  }
  // With the indication set to null, a click shows no visual feedback; selection is shown only by
  // the background colour.
  val interactionSource = remember { MutableInteractionSource() }
  Box(
    Modifier.background(bg, shape).clickable(interactionSource = interactionSource, indication = null, onClick = onClick).padding(10.dp, 6.dp)
  ) {
    Text(label)
  }
}
