/*
 * Builds the Swing component that shows a chat session as Compose content. A Wrapper holds a
 * JewelComposePanel, and the panel's content makes the project available through LocalProject and
 * applies the assistant defaults around ChatSessionPageSingleColumn. synchronizeSize is called
 * both from the panel's config block and in apply. Each call attaches its own pair of listeners to
 * the wrapper, so the panel follows the wrapper's size until the panel is removed.
 */
package com.intellij.ml.llm.agents.frontend.chat

import androidx.compose.runtime.CompositionLocalProvider

import com.intellij.ml.llm.agents.frontend.compose.ui.chain.ChatSessionPageSingleColumn
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.LocalProject
import com.intellij.ml.llm.agents.frontend.compose.ui.theming.ProvideAIAssistantDefaults
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.ChatSessionViewModel
import com.intellij.openapi.project.Project
import com.intellij.ui.components.panels.Wrapper

import java.awt.Dimension
import java.awt.event.ComponentAdapter
import java.awt.event.ComponentEvent
import java.awt.event.ContainerAdapter
import java.awt.event.ContainerEvent

import javax.swing.JComponent

import org.jetbrains.jewel.bridge.JewelComposePanel

fun createChatMessagesView(project: Project, chatSessionViewModel: ChatSessionViewModel): JComponent {
    val wrapper = Wrapper()
    val component = JewelComposePanel(
        config = { synchronizeSize(wrapper, this) },
        content = { CompositionLocalProvider(LocalProject provides project) { ProvideAIAssistantDefaults { ChatSessionPageSingleColumn(chatSessionViewModel) } } }
    ).apply {
        // This call is separate from the one in config, so it registers another resize listener
        // and removal listener on the same wrapper.
        synchronizeSize(wrapper, this)
    }
    // After this call the compose panel is a child of the wrapper, so removing it later fires the
    // componentRemoved handler that detaches the listeners.
    wrapper.setContent(component)
    return wrapper
}

private fun synchronizeSize(wrapper: JComponent, composePanel: JComponent) {
    // this is a workaround to ensure that ComposePanel content is properly resized to the JComponent,
    // inside of the IntelliJ Split Editor component
    val sizeSyncListener = object : ComponentAdapter() {

        override fun componentResized(e: ComponentEvent) {
            // Copies the wrapper's current size onto the panel. For example, an 800x600 wrapper
            // gives bounds (0, 0, 800, 600) and a preferred size of 800x600.
            composePanel.setBounds(0, 0, wrapper.width, wrapper.height)
            composePanel.preferredSize = Dimension(wrapper.width, wrapper.height)
        }
    }.apply {
        wrapper.addComponentListener(this)
    }
    wrapper.addContainerListener(object : ContainerAdapter() {
        override fun componentRemoved(e: ContainerEvent) {
            // Only removing this compose panel detaches the two listeners; removing any other
            // child leaves them in place.
            if (e.component == composePanel) {
                wrapper.removeComponentListener(sizeSyncListener)
                wrapper.removeContainerListener(this)
            }
        }
    })
}
