/*
 * Exposes the chat's font scaling setting as an application-wide StateFlow. It relays each value
 * the settings API emits into a flow that is kept alive in the service's coroutine scope.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

import com.intellij.ml.llm.chat.shared.rpc.AIAssistantChatSettingsApi
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.stateIn

@Service(Service.Level.APP)
internal class FontScaleViewModelService(cs: CoroutineScope) : FontScaleViewModel {
    override val fontScaling: StateFlow<Float> = channelFlow {
        AIAssistantChatSettingsApi.getInstance().getFontScaling().collect { send(it) }
    }.stateIn(cs, SharingStarted.Eagerly, 1f)

    companion object {
        fun getInstance(): FontScaleViewModelService = service()
    }
}
