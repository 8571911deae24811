/*
 * Builds the set of icon keys used by the standalone Compose UI, choosing between light and dark
 * SVG resources for the current theme. The composable entry reads the Jewel theme's dark flag and
 * hands it to a private builder. That builder fills each field either with a path key to an SVG
 * under /icons or with a platform key from AllIconsKeys. Animation frame lists come from separate
 * helpers that ignore the theme, and every path key is created with AIAIcons::class.java as its
 * class argument.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.runtime.Composable
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.jewel.ui.icon.PathIconKey
import org.jetbrains.jewel.ui.icons.AllIconsKeys

/**
 * Holds one key per UI role. Several field names differ from their resource names: attachment uses
 * "attached", resultState uses "featureDocs", chatResponses uses "perplexity", addToVcs uses
 * "addToGit" and planStepIcon uses "checkConstraint". Search by resource name when replacing an
 * asset. The list fields hold animation frames in the order they are built.
 */
data class AIAIcons(
    val welcomeLogo: IconKey,
    val attachment: IconKey,
    val doneButton: IconKey,
    val refresh: IconKey,
    val resultIncorrect: IconKey,
    val pauseState: IconKey,
    val stoppedState: IconKey,
    val errorState: IconKey,
    val resetTask: IconKey,
    val doneState: IconKey,
    val resultState: IconKey,
    val editorOnly: IconKey,
    val edit: IconKey,
    val show: IconKey,
    val terminal: IconKey,
    val chatResponses: IconKey,
    val doneStatus: IconKey,
    val errorOutline: IconKey,
    val pauseStatus: IconKey,
    val stoppedStatus: IconKey,
    val arrowDown: IconKey,
    val bullet: IconKey,
    val moreVertical: IconKey,
    val addToVcs: IconKey,
    val spinnerIcons: List<IconKey>,
    val spinnerIconsGray: List<IconKey>,
    val pixelIcon: IconKey,
    val dropAnimationIcons: List<IconKey>,
    val balloonError: IconKey,
    val balloonWarning: IconKey,
    val balloonInformation: IconKey,
    val balloonSuccess: IconKey,
    val copyIcon: IconKey,
    val backIcon: IconKey,
    val rollbackIcon: IconKey,
    val locateIcon: IconKey,
    val diffIcon: IconKey,
    val checkedIcon: IconKey,
    val closeIcon: IconKey,
    val forwardIcon: IconKey,
    val aiAssistantColored: IconKey,
    val planStepIcon: IconKey,
    val mcpLogo: IconKey,
    val openInToolWindowIcon: IconKey,
    val stopIcon: IconKey,
    val testIcon: IconKey,
    val testFailedIcon: IconKey,
    val brainIcon: IconKey,
    val chevronUpIcon: IconKey,
    val chevronDownIcon: IconKey,
    val chevronLeftIcon: IconKey,
    val chevronRightIcon: IconKey,
) {
    companion object {
        /**
         * Must be called from composition because it reads JewelTheme.isDark. It builds a new
         * AIAIcons on each call, and the dark or light choice is fixed in that instance, so a
         * theme change only shows up after this is called again.
         */
        @Composable
        fun defaultIcons(): AIAIcons {
            return defaultIcons(JewelTheme.isDark)
        }

        /**
         * Keeping the builder outside Compose means the dark flag is its only input. Fields taken
         * from AllIconsKeys are the same for both themes, since isDark is passed only to iconPath.
         */
        private fun defaultIcons(isDark: Boolean): AIAIcons {
            return AIAIcons(
                welcomeLogo = iconPath("welcomeLogo", isDark),
                attachment = iconPath("attached", isDark),
                doneButton = iconPath("doneButton", isDark),
                refresh = iconPath("refresh", isDark),
                resultIncorrect = iconPath("resultIncorrect", isDark),
                pauseState = iconPath("pauseState", isDark),
                stoppedState = iconPath("stoppedState", isDark),
                errorState = AllIconsKeys.General.Error,
                resetTask = iconPath("resetTask", isDark),
                doneState = iconPath("doneState", isDark),
                resultState = iconPath("featureDocs", isDark),
                editorOnly = iconPath("editorOnly", isDark),
                edit = iconPath("edit", isDark),
                show = iconPath("show", isDark),
                terminal = iconPath("terminal", isDark),
                chatResponses = iconPath("perplexity", isDark),
                doneStatus = iconPath("doneStatus", isDark),
                errorOutline = iconPath("errorOutline", isDark),
                pauseStatus = iconPath("pauseStatus", isDark),
                stoppedStatus = iconPath("stoppedStatus", isDark),
                arrowDown = iconPath("down", isDark),
                bullet = iconPath("bullet", isDark),
                moreVertical = iconPath("moreVertical", isDark),
                addToVcs = iconPath("addToGit", isDark),
                spinnerIcons = createAIASpinnerIcons(),
                spinnerIconsGray = createPlatformSpinnerIcons(),
                pixelIcon = iconPath("Pixel-icon", isDark),
                dropAnimationIcons = createDropAnimationIcons(),
                balloonError = AllIconsKeys.General.BalloonError,
                balloonWarning = AllIconsKeys.General.BalloonWarning,
                balloonInformation = AllIconsKeys.General.BalloonInformation,
                balloonSuccess = AllIconsKeys.Status.Success,
                copyIcon = AllIconsKeys.Actions.Copy,
                backIcon = AllIconsKeys.Actions.Back,
                rollbackIcon = AllIconsKeys.Actions.Rollback,
                locateIcon = AllIconsKeys.General.Locate,
                diffIcon = AllIconsKeys.Actions.Diff,
                checkedIcon = AllIconsKeys.Actions.Checked,
                closeIcon = AllIconsKeys.General.Close,
                forwardIcon = AllIconsKeys.Actions.Forward,
                aiAssistantColored = iconPath("aiAssistantColored", isDark),
                planStepIcon = iconPath("checkConstraint", isDark),
                mcpLogo = iconPath("mcp-server", isDark),
                openInToolWindowIcon = AllIconsKeys.General.OpenInToolWindow,
                stopIcon = AllIconsKeys.Actions.Suspend,
                testIcon = AllIconsKeys.Scope.Tests,
                testFailedIcon = AllIconsKeys.RunConfigurations.TestError,
                brainIcon = iconPath("brain", isDark),
                chevronUpIcon = AllIconsKeys.General.ChevronUp,
                chevronDownIcon = AllIconsKeys.General.ChevronDown,
                chevronLeftIcon = AllIconsKeys.General.ChevronLeft,
                chevronRightIcon = AllIconsKeys.General.ChevronRight,
            )
        }

        /**
         * Returns three keys in fixed order (image, JavaScript, Kotlin) with no dark variants.
         * Code that indexes this list depends on that order.
         */
        private fun createDropAnimationIcons(): List<IconKey> {
            return listOf(
                PathIconKey("/icons/dropAnimation/image.svg", AIAIcons::class.java),
                PathIconKey("/icons/dropAnimation/javaScript.svg", AIAIcons::class.java),
                PathIconKey("/icons/dropAnimation/kotlin.svg", AIAIcons::class.java)
            )
        }

        // Frames are named 01.svg .. 24.svg
        private fun createAIASpinnerIcons(): List<IconKey> {
            return buildList {
                // The range 1..24 is inclusive, so the list has exactly 24 frames in ascending
                // order.
                for (i in 1..24) {
                    // padStart pads single-digit numbers to two characters, so 7 becomes "07.svg"
                    // while 12 stays "12.svg".
                    add(PathIconKey("/icons/spinner/${i.toString().padStart(2, '0')}.svg", AIAIcons::class.java))
                }
            }
        }

        private fun createPlatformSpinnerIcons(): List<IconKey> {
            return buildList {
                // Produces eight frames, step_1 through step_8. Unlike the 24-frame spinner these
                // numbers are not zero-padded, so step_10 would not sort after step_9 by name.
                // That only matters if the count is raised.
                for (i in 1..8) {
                    add(PathIconKey("/icons/spinner_gray/step_$i.svg", AIAIcons::class.java))
                }
            }
        }

        // Uses the "_dark" variant of the icon under /icons for dark themes
        private fun iconPath(path: String, isDark: Boolean): IconKey {
            // For "edit" on a dark theme this yields "/icons/edit_dark.svg", and on a light theme
            // "/icons/edit.svg". The suffix goes before the extension, so both variants sit side
            // by side under /icons.
            return PathIconKey(
                if (isDark) "/icons/${path}_dark.svg" else "/icons/$path.svg",
                AIAIcons::class.java,
            )
        }
    }
}
