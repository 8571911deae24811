/*
 * Shared Compose pieces for agent step cards: icon buttons shifted to line up with nearby content,
 * wrapping rows of approval and choice buttons, hand-cursor links, and a modifier that draws a
 * card's outer padding, rounded background and border. Card colors, border width, gap and paddings
 * are read from a composition local of StepPanelTokens, and unspecified colors fall back to the
 * AIATheme card colors. ApproveBlock turns input request options into ButtonItems and passes them
 * to ButtonBlock, which draws the approve option as the filled button before the outlined ones.
 * When the layout colorizer registry flag is on, debugBackground tints elements with colors from
 * RainbowGeneratorService.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.InputRequestOption
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.InputRequestOptionType
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.InputRequestOptions
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.registry.Registry

import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.DefaultButton
import org.jetbrains.jewel.ui.component.IconActionButton
import org.jetbrains.jewel.ui.component.Link
import org.jetbrains.jewel.ui.component.OutlinedButton
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.jewel.ui.theme.iconButtonStyle

val StepPanelContentGap = 8.dp
/**
 * Only the top side is non-zero, and stepCardStyle applies it before clipping, so it is a
 * transparent gap above the card, not an inset inside it.
 */
val StepPanelCardPadding = PaddingValues(start = 0.dp, end = 0.dp, top = 8.dp, bottom = 0.dp)
val BorderTin = 1.dp

/**
 * The default is a fresh StepPanelTokens(); the readers below treat a Color.Unspecified color in
 * it as having no override.
 */
private val LocalStepPanelTokens = compositionLocalOf { StepPanelTokens() }

@Composable
fun IconActionButtonWithTooltip(
    iconKey: IconKey,
    onClick: () -> Unit,
    contentDescription: String,
    enabled: Boolean = true,
    tooltip: @Composable (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    iconModifier: Modifier = Modifier,
) {

    val iconButtonMetrics = JewelTheme.iconButtonStyle.metrics
    val iconSize = 16.dp
    val diameter = iconButtonMetrics.minSize.height
    val borderWidth = iconButtonMetrics.borderWidth

    // Shifts the button up so the icon is vertically centered with the surrounding content
    val verticalCenteringAdjustment = (diameter - iconSize) / 2 - borderWidth

    // The negative offset moves the button up by half the room around the icon, less the border;
    // with a 24dp minimum height and a 1dp border that is (24 - 16) / 2 - 1 = 3dp. With no tooltip
    // given, the tooltip shows the contentDescription text.
    IconActionButton(
        key = iconKey,
        contentDescription = contentDescription,
        onClick = onClick,
        enabled = enabled,
        modifier = modifier.offset(y = -verticalCenteringAdjustment).pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true),
        iconModifier = iconModifier,
        tooltip = { tooltip?.invoke() ?: Text(contentDescription) },
    )
}

/**
 * Returns null when the application has no RainbowGeneratorService, so debugBackground leaves the
 * modifier as it is.
 */
private fun nextRainbowColorOrNull(): Color? {
    val app = ApplicationManager.getApplication()
    val generator = app.getService(RainbowGeneratorService::class.java) ?: return null
    return generator.nextColor()
}

/**
 * The registry flag is read each time the modifier is built; with it off, the receiver is returned
 * unchanged.
 */
fun Modifier.debugBackground(): Modifier =
    if (!Registry.`is`("llm.agents.layout.colorizer", false)) {
        this
    } else {
        nextRainbowColorOrNull()?.let { color -> this.background(color) }
           ?: this
    }

@Composable
fun ButtonBlock(
    buttons: List<ButtonItem>,
    defaultButton: ButtonItem? = null,
) {
    // Keyed on the theme instance, so both slim styles are read again only after a theme change
    // and are reused on other recompositions.
    val themeKey = JewelTheme.instanceUuid
    val defaultButtonStyle = remember(themeKey) { readSlimDefaultButtonStyle() }
    val outlinedButtonStyle = remember(themeKey) { readSlimOutlinedButtonStyle() }
    // Keeps the button labels out of any text selection in the surrounding content.
    DisableSelection {
        FlowRow(
            modifier = Modifier.testTag("ButtonBlock"),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            defaultButton?.let {
                DefaultButton(
                    onClick = it.onClick,
                    modifier = Modifier.debugBackground().testTag(it.testTag).pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true),
                    style = defaultButtonStyle,
                ) {
                    Text(it.label)
                }
            }
            for (item in buttons) {
                OutlinedButton(
                    onClick = item.onClick,
                    modifier = Modifier.debugBackground().testTag(item.testTag).pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true),
                    style = outlinedButtonStyle,
                ) {
                    Text(item.label)
                }
            }
        }
    }
}

@Composable
fun ApproveBlock(approval: InputRequestOptions) {
    // Prefers the YES option, else takes the first option; with no options, nothing is drawn.
    val approveButton = approval.options.find { it.optionType == InputRequestOptionType.YES } ?: approval.options.firstOrNull() ?: return
    val approve = ButtonItem(
        label = approveButton.title,
        onClick = approveButton.select,
        testTag = approveButton.getTestTag()
    )

    // List minus drops only the first element equal to the approve option, and the rest keep their
    // order.
    val buttons = (approval.options - approveButton).map {
        ButtonItem(
            label = it.title,
            onClick = it.select,
            testTag = it.getTestTag()
        )
    }
    ButtonBlock(buttons, approve)
}

/**
 * For example, an option of another type titled "Skip" gets the tag "Choice Skip".
 */
private fun InputRequestOption.getTestTag() = when (optionType) {
    InputRequestOptionType.YES -> "Approve"
    InputRequestOptionType.NO -> "Reject"
    else -> "Choice $title"
}

@Composable
fun stepPanelBackground(): Color {
    // Color.Unspecified means the tokens set no color, so the theme's card background is used.
    val tokenColor = LocalStepPanelTokens.current.background
    return if (tokenColor != Color.Unspecified) tokenColor else AIATheme.colors.card.background
}

@Composable
fun stepPanelBorderColor(): Color {
    val tokenColor = LocalStepPanelTokens.current.borderColor
    return if (tokenColor != Color.Unspecified) tokenColor else AIATheme.colors.card.border
}

@Composable
fun stepPanelBorderTin(): Dp = LocalStepPanelTokens.current.borderTin

@Composable
fun stepPanelGap(): Dp = LocalStepPanelTokens.current.gap

@Composable
fun stepCardPaddings(): PaddingValues = LocalStepPanelTokens.current.paddings

@Composable
fun Modifier.stepCardStyle(): Modifier {
    val shape = RoundedCornerShape(AIATheme.metrics.roundCornerSize)
    val background = stepPanelBackground()
    val borderColor = stepPanelBorderColor()
    val tin = stepPanelBorderTin()

    // Order matters: padding comes first so the top gap lies outside the clip and stays unpainted,
    // clip precedes background so the fill has rounded corners, and the border is drawn last with
    // the same shape.
    return padding(stepCardPaddings())
        .clip(shape)
        .background(background)
        .debugBackground()
        .border(tin, borderColor, shape)
}

@Composable
fun Modifier.stepCardStyleWithPadding(): Modifier {
    // This gap padding comes after the border, so it insets the content inside the card.
    return this.stepCardStyle().padding(stepPanelGap())
}

@Composable
fun LinkAction(
    text: String,
    onClick: () -> Unit,
    style: TextStyle = JewelTheme.defaultTextStyle,
    modifier: Modifier = Modifier,
) {
    // The Box carries the hand cursor, and overrideDescendants keeps the Link from replacing it
    // with its own.
    Box(
        modifier = modifier.pointerHoverIcon(PointerIcon.Hand, overrideDescendants = true),
        contentAlignment = Alignment.TopStart,
    ) {
        Link(
            text = text,
            onClick = onClick,
            style = style,
        )
    }
}
