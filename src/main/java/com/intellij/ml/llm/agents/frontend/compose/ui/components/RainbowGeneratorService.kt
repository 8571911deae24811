/*
 * An app-wide service that hands out seven colors in a fixed cycle from one shared counter.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.ui.graphics.Color
import com.intellij.openapi.components.Service
import java.util.concurrent.atomic.AtomicInteger

@Service(Service.Level.APP)
class RainbowGeneratorService {
    private val colors = listOf(
        Color(0xFFEF9A9A),
        Color(0xFFFFCC80),
        Color(0xFFFFF59D),
        Color(0xFFA5D6A7),
        Color(0xFF90CAF9),
        Color(0xFF9FA8DA),
        Color(0xFFCE93D8)
    )

    private val idx = AtomicInteger(0)

    /**
     * The counter wraps by modulo: calls one to seven return colors 0 to 6, and the eighth call
     * (index 7) returns color 0.
     */
    fun nextColor(): Color = (idx.getAndIncrement().let { colors[it % colors.size] })
}
