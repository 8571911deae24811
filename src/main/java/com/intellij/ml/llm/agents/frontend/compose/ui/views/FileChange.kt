/*
 * Renders a one-line chip for a changed file: its name, counts of added and removed lines, a
 * reverted label, and icon buttons that appear on hover. The public entry points keep a hover flag
 * and pass it to private chip builders. Those builders wrap suspend callbacks in lambdas launched
 * on a remembered coroutine scope, then hand layout to FileChangeItem. The view model's
 * isReverted, isCommitted and isUnderVcs flows are collected as state. They decide the text
 * colour, which buttons exist, and whether the chip opens the diff on click.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.intellij.ml.llm.agents.frontend.compose.ui.components.commitNewFilesToVcs
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.AIATooltip
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.FileChangeViewModel
import com.intellij.ml.llm.agents.frontend.messages.AIAAgentsFrontendBundle

import kotlinx.coroutines.launch

import org.jetbrains.jewel.foundation.modifier.onHover
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.IconButton
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.jewel.ui.theme.linkStyle

/**
 * Chip for a newly created file. A hover flag selects between the hovered and normal report-chip
 * backgrounds and is also passed down so NewFileChip can reveal its buttons.
 */
@Composable
fun NewFileReport(
    change: FileChangeViewModel,
    onLocate: suspend () -> Unit,
    onRollBack: (suspend () -> Unit)? = null,
    onShowDiff: () -> Unit,
) = WithFileChangeItemExtensions {
    // Hover state is held per chip instance, so hovering one chip never reveals another chip's
    // actions.
    var hovered: Boolean by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier.onHover { hovered = it },
        contentAlignment = Alignment.TopStart,
    ) {
        NewFileChip(
            change,
            background = if (hovered) AIATheme.colors.reportChip.backgroundHovered else AIATheme.colors.reportChip.background,
            isHovered = hovered,
            onJumpToSource = onLocate,
            onRollBack = onRollBack,
            onShowDiff = onShowDiff,
        )
    }
}

/**
 * General chip with caller-supplied colours. Passing showAction = false hides every action button
 * even when callbacks are given. Text selection is disabled around the chip.
 */
@Composable
fun FileChangeChip(
    change: FileChangeViewModel,
    modifier: Modifier = Modifier,
    foreground: Color = AIATheme.colors.chip.foreground,
    background: Color = AIATheme.colors.chip.background,
    backgroundHovered: Color = AIATheme.colors.chip.backgroundHovered,
    showAction: Boolean = true,
    onRollBack: (suspend () -> Unit)? = null,
    onLocate: suspend () -> Unit,
    onShowDiff: (() -> Unit)? = null,
) = WithFileChangeItemExtensions {
    var hovered: Boolean by remember { mutableStateOf(false) }
    // Keeps the file name and line counts from being picked up by a surrounding text selection.
    DisableSelection {
        Box(
            modifier = modifier.onHover { hovered = it },
            contentAlignment = Alignment.TopStart,
        ) {
            FileChangeChipPrivate(
                change,
                background = if (hovered) backgroundHovered else background,
                foreground = foreground,
                isHovered = hovered,
                onLocate = onLocate,
                showAction = showAction,
                onRollBack = onRollBack,
                onShowDiff = onShowDiff,
            )
        }
    }
}

/**
 * Builds the click handler and the optional rollback and locate buttons. The onShowDiff callback
 * is used only as the chip click, never as a button.
 */
@Composable
private fun FileChangeChipPrivate(
    change: FileChangeViewModel,
    background: Color,
    foreground: Color,
    isHovered: Boolean,
    showAction: Boolean = false,
    onLocate: (suspend () -> Unit)? = null,
    onRollBack: (suspend () -> Unit)? = null,
    onShowDiff: (() -> Unit)? = null,
) {
    // Scope tied to this composable. Jobs launched from the buttons are cancelled when the chip
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Example: showAction = true, onRollBack = null and onLocate set gives true. showAction =
    // false gives false whatever callbacks exist.
    val hasActionButton = showAction && (onRollBack != null || onLocate != null || onShowDiff != null)
    // Keyed on onShowDiff, so the same lambda survives recompositions until the callback changes.
    // A null onShowDiff makes a click do nothing.
    val onClick: () -> Unit = remember(onShowDiff) { {
        onShowDiff?.invoke()
    } }
    // hasActionButton is passed as showAction, so a chip with no actions keeps its natural width
    // and never swaps in the action row on hover.
    FileChangeItem(change, background, isHovered, foreground, onClick, hasActionButton) {
        // Each button appears only when its callback exists. The suspend call runs in a launched
        // coroutine, so the click handler returns at once.
        if (onRollBack != null) {
            @Suppress("DialogTitleCapitalization")
            IconButtonWithTextTooltip(
                tooltipText = "Rollback changes for ${change.name}",
                iconKey = AIATheme.icons.rollbackIcon,
                onClick = remember(scope, onRollBack) { { scope.launch { onRollBack() } } },
            )
        }
        if (onLocate != null) {
            @Suppress("DialogTitleCapitalization")
            IconButtonWithTextTooltip(
                tooltipText = "Open in Editor ${change.name}",
                iconKey = AIATheme.icons.locateIcon,
                onClick = remember(scope, onLocate) { { scope.launch { onLocate() } } },
            )
        }
    }
}

/**
 * Chip variant for new files. The locate button is always present. Rollback and add-to-VCS depend
 * on the callback and on VCS state.
 */
@Composable
private fun NewFileChip(
    change: FileChangeViewModel,
    background: Color,
    isHovered: Boolean,
    onJumpToSource: suspend () -> Unit,
    onRollBack: (suspend () -> Unit)? = null,
    onShowDiff: () -> Unit,
) {
    // Each collectAsState recomposes the chip when its flow emits, so colours and buttons follow
    // the file's VCS state live.
    val isCommitted by change.isCommitted.collectAsState()
    val isUnderVcs by change.isUnderVcs.collectAsState()
    val isReverted by change.isReverted.collectAsState()
    val scope = rememberCoroutineScope()

    // Link colour only for a committed file that is not reverted. Committed but reverted falls
    // back to the plain chip foreground.
    val foreground =
        if (isCommitted && !isReverted) JewelTheme.linkStyle.colors.content else AIATheme.colors.chip.foreground
    // showAction is always true here, so the row always fills the width and actions show on hover.
    FileChangeItem(change, background, isHovered, foreground, onShowDiff, true) {
        if (onRollBack != null) {
            IconButtonWithTextTooltip(
                tooltipText = "Rollback changes for ${change.name}",
                iconKey = AIATheme.icons.rollbackIcon,
                onClick = remember(scope, onRollBack) { { scope.launch { onRollBack() } } },
            )
        }
        // Unlike FileChangeChipPrivate, this locate button has no null check because
        // onJumpToSource is required.
        IconButtonWithTextTooltip(
            tooltipText = "Open in Editor ${change.name}",
            iconKey = AIATheme.icons.locateIcon,
            onClick = remember(scope, onJumpToSource) { { scope.launch { onJumpToSource() } } },
        )
        // Offered only while the file is under VCS and not yet committed. The click passes a
        // one-element list holding this change.
        if (!isCommitted && isUnderVcs) {
            @Suppress("DialogTitleCapitalization")
            IconButtonWithTextTooltip(
                tooltipText = AIAAgentsFrontendBundle.message("aia.agents.add.file.to.vcs", change.name),
                iconKey = AIATheme.icons.addToVcs,
                onClick = remember(scope, change) { { scope.launch { commitNewFilesToVcs(listOf(change)) } } },
            )
        }
    }
}

/**
 * Icon button with a hover tooltip. The tooltip is capped at 200dp and ellipsized. The same text
 * serves as the icon's content description.
 */
@Composable
fun IconButtonWithTextTooltip(tooltipText: String, iconKey: IconKey, onClick: () -> Unit) {
    AIATooltip(
        tooltip = {
            Text(
                tooltipText,
                modifier = Modifier.widthIn(max = 200.dp),
                fontFamily = AIATheme.fonts.textFont,
                overflow = TextOverflow.Ellipsis,
            )
        }
    ) {
        // The hand cursor overrides any cursor set by child modifiers, because the override flag
        // is true.
        IconButton(
            onClick = onClick,
            modifier = Modifier.pointerHoverIcon(PointerIcon.Hand, true),
            content = { Icon(iconKey, tooltipText) }
        )
    }
}

/**
 * Shared layout: rounded 24dp chip, name, line counts, then either a reverted label or the hover
 * actions. A reverted file is never clickable and never shows actions.
 */
@Composable
private fun FileChangeItem(
    change: FileChangeViewModel,
    background: Color,
    isHovered: Boolean,
    foreground: Color,
    onShowDiff: () -> Unit,
    showAction: Boolean = true,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // Determines if the filename text is actually reaching visual overflow
    var hasVisualOverflow by remember { mutableStateOf(false) }
    // Collected here as well, because this function also takes the bare view model and needs
    // isReverted for clickability and the trailing content.
    val isReverted by change.isReverted.collectAsState()

    // Fills the available width only when actions may appear. Otherwise it wraps its content.
    Row(
        modifier = if (showAction) Modifier.fillMaxWidth() else Modifier
    ) {
        // Clip comes before background so the fill is rounded. Padding comes after clickable, so
        // the padded area also opens the diff.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(AIATheme.metrics.roundCornerSize))
                .height(24.dp)
                .background(background)
                .then(
                    if (!isReverted) {
                        // The interaction source is remembered and the indication is null, so
                        // clicks show no ripple or highlight.
                        Modifier
                            .pointerHoverIcon(PointerIcon.Hand, true)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                onClick = onShowDiff,
                            )
                    } else Modifier
                )
                .padding(horizontal = 7.dp, vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // If the text is hovered and will render actions, or if the change is reverted, shrink the weight of the row to reveal the action row(s)
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = if ((isHovered && showAction) || isReverted) Modifier.weight(
                    1f
                ) else Modifier
            ) {
                // weight(1f, false) lets the name shrink and ellipsize to make room for the
                // counts, without stretching when there is spare space. Each layout pass records
                // whether the text overflowed.
                Text(
                    change.name,
                    modifier = Modifier.weight(1f, false).padding(end = 4.dp),
                    color = foreground,
                    fontFamily = AIATheme.fonts.textFont,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    onTextLayout = {
                        hasVisualOverflow = it.hasVisualOverflow
                    }
                )

                // Zero lines added shows nothing. For example, 12 added lines render as "+12" in
                // the added-diff colour.
                if (change.linesAdded > 0) {
                    Text(
                        "+${change.linesAdded}",
                        modifier = Modifier.padding(start = 4.dp),
                        color = AIATheme.colors.diffs.added,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = AIATheme.fonts.textFont,
                    )
                }

                // Same rule for removals. For example, 3 removed lines render as "-3", and 0 hides
                // the label.
                if (change.linesRemoved > 0) {
                    Text(
                        "-${change.linesRemoved}",
                        modifier = Modifier.padding(start = 4.dp),
                        color = AIATheme.colors.diffs.removed,
                        fontWeight = FontWeight.SemiBold,
                        fontFamily = AIATheme.fonts.textFont,
                    )
                }
            }
            // The reverted label replaces the action row. Because the branch at 283 excludes
            // reverted files, both never show at once.
            if (isReverted) {
                Row {
                    Text(
                        AIAAgentsFrontendBundle.message("aia.agents.file.change.reverted.text"),
                        color = AIATheme.colors.general.inactiveForeground,
                    )
                }
            }
            // Actions render only while hovered, with actions enabled and the file not reverted.
            // Leaving hover removes them again.
            if (isHovered && showAction && !isReverted) {
                Row {
                    actions()
                }
            }
        }
    }
}

/**
 * Runs content once in place, adding no layout or state of its own. Both public chips route their
 * body through it.
 */
@Composable
private fun WithFileChangeItemExtensions(content: @Composable () -> Unit) {
    content()
}
