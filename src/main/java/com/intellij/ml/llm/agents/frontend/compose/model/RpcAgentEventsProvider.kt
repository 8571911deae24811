/*
 * Turns a chat session's remote agent data into flows. Each subscription is a channelFlow that,
 * inside durable, looks up an API and forwards every item of that API's session-keyed flow to its
 * collector. Nothing runs until a flow is collected.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

import com.intellij.ml.llm.chat.shared.ChatSessionAgent
import com.intellij.ml.llm.chat.shared.ChatSessionEvent
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.ml.llm.chat.shared.ChatSessionNotification
import com.intellij.ml.llm.chat.shared.rpc.AIAssistantAgentsApi
import com.intellij.ml.llm.chat.shared.rpc.TaskLauncherApiResolver
import fleet.rpc.client.durable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

class RpcAgentEventsProvider(val chatSessionId: ChatSessionId) : AgentEventsProvider {
  
  override fun subscribeToEvents(): Flow<ChatSessionEvent> = channelFlow {
    durable {
      // Steps come from the API that TaskLauncherApiResolver returns, while agents and
      // notifications use AIAssistantAgentsApi.
      val api = TaskLauncherApiResolver.resolveTaskLauncherApi()
      
      api.stepsFlow(chatSessionId).collect {
        // send suspends while the channel buffer is full, so a slow collector holds back the
        // remote flow.
        send(it)
      }
    }
  }

  override fun subscribeToAvailableAgents(): Flow<List<ChatSessionAgent>> = channelFlow {
    durable {
      val api = AIAssistantAgentsApi.getInstance()

      api.availableAgentsFlow(chatSessionId).collect {
        send(it)
      }
    }
  }

  override fun subscribeToNotifications(): Flow<ChatSessionNotification> = channelFlow {
    durable {
      val api = AIAssistantAgentsApi.getInstance()

      api.agentNotificationFlow(chatSessionId).collect {
        send(it)
      }
    }
  }

}
