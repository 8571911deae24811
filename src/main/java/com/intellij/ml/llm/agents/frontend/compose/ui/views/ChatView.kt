/*
 * Renders a chat session's messages inside an autoscrolling container, split around the most
 * recent prompt message. Messages before that prompt render in a plain sequence. The last prompt
 * and everything after it go into a Column whose minimum height is the viewport height that the
 * container reports, so this tail group fills at least one screen. Each row is keyed by its index,
 * reads its message through derived state, and is drawn at half opacity while reverted.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredHeightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.referentialEqualityPolicy
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.components.AutoscrollingContainer
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatMessageViewModel
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatSessionViewModel
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ChatView(chatSessionViewModel: ChatSessionViewModel, modifier: Modifier = Modifier) {

    // Subscribes to the session's message list, so any new list triggers recomposition of the
    // grouping below.
    val allMessages = chatSessionViewModel.messageViewModels.collectAsState()
    val isAgentChat = true

    val lastPlacedUserMessage = remember { mutableStateOf<ChatMessageViewModel?>(null) }
    // Handed to the container as its fixed scroll position; it starts at Float.MAX_VALUE until a
    // placement writes a real offset.
    val viewportMessagesTopScrollValue = remember { mutableStateOf(Float.MAX_VALUE) }
    // Written by the container's height callback; at 0.dp the tail Column has no enforced minimum
    // height.
    val viewportHeight = remember { mutableStateOf(0.dp) }
    val coroutineScope = rememberCoroutineScope()

    // Gives -1 when there is no prompt yet; for [prompt, reply, prompt, reply] it gives 2.
    // derivedStateOf recomputes only when the list changes.
    val lastUserMessageIndex = remember(allMessages) {
        derivedStateOf {
            allMessages.value.indexOfLast { it is ChatMessageViewModel.PromptViewModel }
        }
    }

    AutoscrollingContainer(modifier = modifier,
        fixedScrollPosition = viewportMessagesTopScrollValue,
        onViewportHeightChanged = { viewportHeight.value = it }
    ) {
        //Messages prior to the last user message
        repeat(lastUserMessageIndex.value) { index ->
            key(index) {
                // The referential policy skips invalidation when the same message object is still
                // at this index, so an unchanged row does not recompose.
                val message = remember(allMessages) { derivedStateOf(referentialEqualityPolicy()) { allMessages.value[index] } }
                // Each message exposes its own reverted flag, collected per row so toggling it
                // only redraws that row.
                val isReverted = message.value.isReverted.collectAsState()
                Box(modifier = Modifier
                    .padding(start = 20.dp, end = SCROLL_TO_END_BUTTON_DIAMETER)
                    .alpha(if (isReverted.value) 0.5f else 1.0f), contentAlignment = Alignment.TopStart) {
                    ChatMessageView(message.value)
                }
            }
        }
        //Last user message
        // It's placed always at the top of the screen
        // If the conversation is short,
        //    then there is a placeholder of a corresponding height at the end of the conversation
        //    The placeholder is needed to avoid scrolling and occupy all the available space to fit only one user message
        //    When the user sends more messages, the placeholder is removed
        Column(modifier = if (!isAgentChat) {
            Modifier.requiredHeightIn(min = viewportHeight.value)
                .onPlaced { coordinates ->
                    val lastUserMessage = allMessages.value.getOrNull(lastUserMessageIndex.value)
                    if (lastPlacedUserMessage.value != lastUserMessage) {
                        lastPlacedUserMessage.value = lastUserMessage
                        viewportMessagesTopScrollValue.value = coordinates.positionInParent().y
                        coroutineScope.launch {
                            repeat(5) {
                                delay(100)
                                viewportMessagesTopScrollValue.value = coordinates.positionInParent().y
                            }
                        }
                    }
                }
        } else Modifier.requiredHeightIn(min = viewportHeight.value), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            // The -1 case is clamped to 0, so with no prompt every message lands here and the
            // first loop runs zero times. With 4 messages and the last prompt at 2, this runs
            // twice, for indices 2 and 3.
            repeat(allMessages.value.size - max(lastUserMessageIndex.value, 0)) { unboundindex ->
                val index = unboundindex + max(lastUserMessageIndex.value, 0)
                key(index) {
                    val message = remember(allMessages) { derivedStateOf(referentialEqualityPolicy()) { allMessages.value[index] } }
                    val isReverted = message.value.isReverted.collectAsState()
                    Box(
                        modifier = Modifier
                            .padding(start = 20.dp, end = SCROLL_TO_END_BUTTON_DIAMETER)
                            .alpha(if (isReverted.value) 0.5f else 1.0f), contentAlignment = Alignment.TopStart) {
                        // Only the tail group receives the session's agent status.
                        ChatMessageView(message.value, chatSessionViewModel.agentStatus)
                    }
                }
            }
        }
    }
}
