package com.intellij.ml.llm.agents.frontend.compose.ui.components.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import kotlinx.coroutines.delay
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.icon.IconKey

/**
 * Junie-styled circular progress indicator that shows a spinner animation
 *
 * @param modifier Modifier for the composable
 * @param tint The color to apply to the progress indicator icon
 * @param contentDescription Description for accessibility
 */
@Composable
fun JunieCircularProgressIndicator(
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
    contentDescription: String? = "Loading Icon"
) {
    val iconList = AIATheme.icons.spinnerIcons
    CircularProgressIndicator(modifier, tint, contentDescription, iconList)
}

/**
 * Composable function to display a circular progress indicator with a rotating icon.
 *
 * @param modifier The modifier to apply to this layout.
 * @param tint The color to apply to the progress indicator icon.
 * @param contentDescription Description for accessibility.
 * @param iconList The list of icon keys to use for the spinner animation.
 */
@Composable
private fun CircularProgressIndicator(
    modifier: Modifier = Modifier,
    tint: Color = Color.Unspecified,
    contentDescription: String? = "Loading Icon",
    iconList: List<IconKey>
) {
    // Frame index, remembered so that recomposition keeps the spinner's position.
    var currentIndex by remember { mutableStateOf(0) }
    // Keyed on Unit, so the loop starts once and is cancelled only when this leaves the
    // composition.
    LaunchedEffect(Unit) {
        while (true) {
            // Advances one frame every 60 ms; for example, a 10-icon list completes a turn in 600
            // ms.
            delay(60)
            // Wraps to 0 after the last frame; iconList must not be empty here or at the lookup
            // below.
            currentIndex = (currentIndex + 1) % iconList.size
        }
    }
    Icon(
        iconList[currentIndex],
        contentDescription, modifier, tint = tint
    )
}
