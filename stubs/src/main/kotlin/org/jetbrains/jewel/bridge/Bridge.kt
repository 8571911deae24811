// Stand-in for Jewel's bridge to the IDE: Compose panels wearing the stand-in theme, and the IDE's colours and schemes.
package org.jetbrains.jewel.bridge

import androidx.compose.runtime.Composable
import androidx.compose.ui.awt.ComposePanel
import androidx.compose.ui.graphics.Color
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import org.jetbrains.jewel.ui.theme.ProvideJewelTheme

fun JewelComposePanel(config: ComposePanel.() -> Unit = {}, content: @Composable () -> Unit): ComposePanel =
  ComposePanel().apply {
    // A fixed light panel colour, while Jewel's bridge takes the background from the IDE's current
    // theme.
    background = java.awt.Color(0xF7F8FA)
    config()
    setContent { ProvideJewelTheme(content) }
  }

fun compose(content: @Composable () -> Unit): ComposePanel = JewelComposePanel(content = content)

/** The IDE's named UI colours are not here, so every key is unspecified and callers use their fallback. */
fun retrieveColorOrUnspecified(key: String): Color = Color.Unspecified

fun retrieveEditorColorScheme(): EditorColorsScheme = EditorColorsManager.getInstance().globalScheme

fun java.awt.Color.toComposeColor(): Color = Color(red, green, blue, alpha)
