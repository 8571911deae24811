/*
 * Builds the color palette for the assistant's Compose UI by mixing live IDE look-and-feel values
 * (theme keys, label, error and link colors) with fixed ARGB constants. defaultColors resolves the
 * theme-shared general colors once, then passes them to the dark or light builder according to
 * JewelTheme.isDark. Both builders delegate the groups that do not differ by branch to private
 * helpers, which read theme keys with JBColor fallbacks. The top-level ButtonColors extensions
 * pick the primary or secondary variant of each button color.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.ui.Gray
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import org.jetbrains.jewel.bridge.retrieveColorOrUnspecified
import org.jetbrains.jewel.bridge.toComposeColor
import org.jetbrains.jewel.foundation.theme.JewelTheme
import java.awt.Color as AwtColor

/**
 * As a data class, two palettes compare equal field by field, and copy() lets a caller replace one
 * group, such as card, while keeping the rest.
 */
data class AIAColors(
  val general: GeneralColors,
  val dotsPattern: DotsPattern,
  val promptArea: PromptAreaColors,
  val steps: StepColors,
  val button: ButtonColors,
  val diffs: LineColors,
  val card: CardColors,
  val chip: ChipColors,
  val reportChip: ReportChipColors,
  val arrow: ArrowColors,
  val scrollToEnd: ScrollToEndColors,
  val inlineCode: InlineCodeColors,
  val file: FileColors,
  val attachment: AttachmentColors,
  val plan: PlanColors,
  val questionBlock: QuestionBlockColors
) {
  companion object {

    @Composable
    fun defaultColors(
      background: Color = EditorColorsManager.getInstance().globalScheme.defaultBackground.toComposeColor(),
    ): AIAColors {

      // primaryForeground and defaultForeground come from the same label color, and testFail
      // repeats failureForeground, so a theme cannot set them apart here. For
      // promptMessageBackground, the theme key wins when present; otherwise JBColor picks its
      // first int in a light theme and its second in a dark one.
      val generalColors = GeneralColors(
        background = JBUI.CurrentTheme.ToolWindow.background().toComposeColor(),
        primaryForeground = JBUI.CurrentTheme.Label.foreground(false).toComposeColor(),
        defaultForeground = JBUI.CurrentTheme.Label.foreground(false).toComposeColor(),
        inactiveForeground = UIUtil.getInactiveTextColor().toComposeColor(),
        failureForeground = UIUtil.getErrorForeground().toComposeColor(),
        testFail = UIUtil.getErrorForeground().toComposeColor(),
        testSuccess = UIUtil.getLabelSuccessForeground().toComposeColor(),
        dividerColor = JBColor.namedColor("Component.borderColor", Gray.xBF).toComposeColor(),
        promptMessageBackground = JBColor.namedColor(
          "HelpBrowser.UserMessage.background",
          JBColor(15264235, 3816510)
        ).toComposeColor(),
      )

      // Only the hard-coded hex groups differ between the two branches; general colors and the
      // helper-built groups have the same source in both.
      return if (JewelTheme.isDark) dark(generalColors, background) else light(generalColors, background)
    }

    /**
     * Hex literals are ARGB with an FF alpha byte, so every fixed color here is opaque.
     * pillSwitchSelectedColor is Color.Unspecified in both themes. The reportChip background uses
     * the theme's EditorPane.inactiveBackground when that key resolves; retrieveColorOrUnspecified
     * yields Unspecified otherwise, and takeOrElse then substitutes the literal.
     */
    @Composable
    private fun dark(general: GeneralColors, background: Color) = AIAColors(
      general = general,
      dotsPattern = DotsPattern(
        default = Color(0xFF2B2D30),
        onboarding = Color(0xFF48E054)
      ),
      promptArea = PromptAreaColors(
        background = Color(0xFF2B2D30),
        blockText = JewelTheme.contentColor,
        selectionBlockTextColor = Color(0xFF83ACFC),
        aiaAskQuestionBorder = Color(0xFF5FAD65),
        aiaCodeAgentBorder = Color(0xFF3574F0),
        aiaChatModeBorder = Color(0xFF955AE0)
      ),
      steps = StepColors(
        questionStepBackground = Color(0xFF253627),
        answeredQuestionStepBackground = Color(0xFF2B2D30),
        statusIndicatorColor = general.inactiveForeground
      ),
      button = ButtonColors(
        primaryBackgroundColor = Color(0xFF99BBFF),
        pillSwitchSelectedColor = Color.Unspecified,
        attachButtonHovered = Color(0xFF3574F0),
        primaryPressedColor = Color(0xFF366ACF),
        primaryHoveredColor = Color(0xFF375FAD),

        secondBackgroundColor = Color(0xFF25324D),
        secondHoveredColor = Color(0xFFD1E0FF),
        textColor = Color(0xFFB5CEFF),
        secondPressedColor = Color(0xFF6F737A)
      ),
      diffs = LineColors(
        added = Color(0xFF6AAB73),
        removed = Color(0xFFF75464)
      ),
      card = getCardColors(background),
      chip = ChipColors(
        foreground = Color(0xFF868A91),
        background = Color(0xFF2B2D30),
        backgroundHovered = Color(0xFF393B40)
      ),
      reportChip = ReportChipColors(
        backgroundHovered = Color(0xFF43454A),
        background = retrieveColorOrUnspecified("EditorPane.inactiveBackground").takeOrElse { Color(0xFF2B2D30) },
      ),
      arrow = ArrowColors(
        downIconBackground = Color(0xFF25324D)
      ),
      scrollToEnd = getScrollToEndColors(),
      inlineCode = getInlineCodeColors(),
      file = getFileColors(),
      attachment = getAttachmentColors(),
      plan = getPlanColors(),
      questionBlock = getQuestionBlockColors()
    )

    /**
     * Mirrors dark with light values. Several entries are identical in both branches: the
     * onboarding dots, the code-agent border, the attach, pressed and hovered primary button
     * colors, the diff line colors, the chip foreground and the arrow background.
     */
    @Composable
    private fun light(general: GeneralColors, background: Color) = AIAColors(
      general = general,
      dotsPattern = DotsPattern(
        default = Color(0xFFDFE1E5),
        onboarding = Color(0xFF48E054)
      ),
      promptArea = PromptAreaColors(
        background = Color(0xFFEBECF0),
        blockText = JewelTheme.contentColor,
        selectionBlockTextColor = Color(0xFF2E55A3),
        aiaAskQuestionBorder = Color(0xFF208A3C),
        aiaCodeAgentBorder = Color(0xFF3574F0),
        aiaChatModeBorder = Color(0xFF834DF0)
      ),
      steps = StepColors(
        questionStepBackground = Color(0xFFE3F7E7),
        answeredQuestionStepBackground = Color(0xFFDFE1E5),
        statusIndicatorColor = general.inactiveForeground
      ),
      button = ButtonColors(
        primaryBackgroundColor = Color(0xFF3575F0),
        pillSwitchSelectedColor = Color.Unspecified,
        attachButtonHovered = Color(0xFF3574F0),
        primaryPressedColor = Color(0xFF366ACF),
        primaryHoveredColor = Color(0xFF375FAD),

        secondBackgroundColor = Color(0xFFD4E2FF),
        secondHoveredColor = Color(0xFFC2D6FC),
        textColor = Color(0xFF2E55A3),
        secondPressedColor = Color(0xFFA8ADBD)
      ),
      diffs = LineColors(
        added = Color(0xFF6AAB73),
        removed = Color(0xFFF75464)
      ),
      card = getCardColors(background),
      chip = ChipColors(
        foreground = Color(0xFF868A91),
        background = Color(0xFFF7F8FA),
        backgroundHovered = Color(0xFFEBECF0)
      ),
      reportChip = ReportChipColors(
        backgroundHovered = Color(0xFFA8C4F7),
        background = retrieveColorOrUnspecified("EditorPane.inactiveBackground").takeOrElse { Color(0xFFC2D6FC) }
      ),
      arrow = ArrowColors(
        downIconBackground = Color(0xFF25324D)
      ),
      scrollToEnd = getScrollToEndColors(),
      inlineCode = getInlineCodeColors(),
      file = getFileColors(),
      attachment = getAttachmentColors(),
      plan = getPlanColors(),
      questionBlock = getQuestionBlockColors()
    )

    /**
     * Attachment text uses the inactive text color at rest and switches to the normal label
     * foreground on hover.
     */
    private fun getAttachmentColors(): AttachmentColors {
      return AttachmentColors(
        textForeground = UIUtil.getInactiveTextColor().toComposeColor(),
        hoveredTextForeground = JBUI.CurrentTheme.Label.foreground(false).toComposeColor()
      )
    }

    /**
     * Reads the same theme key as getInlineCodeColors but with a different, opaque fallback. A
     * theme that sets the key gives both groups one color; without it, file chips get a solid gray
     * while inline code gets a translucent tint.
     */
    private fun getFileColors(): FileColors {
      val mdFileBackgroundColor = JBColor.namedColor(
        "AIAssistant.Chat.AssistantMessage.inlineCodeBackground",
        JBColor(0xDFE1E5, 0x43454A)
      )
      // The file foreground follows the enabled link color, so file references take the theme's
      // link styling.
      val mdFileForegroundColor = JBUI.CurrentTheme.Link.Foreground.ENABLED
      return FileColors(
        background = mdFileBackgroundColor.toComposeColor(),
        foreground = mdFileForegroundColor.toComposeColor()
      )
    }

    /**
     * The fallbacks carry alpha 25 of 255 (about 10%) in light and 51 (20%) in dark, so inline
     * code tints whatever lies beneath it rather than covering it.
     */
    private fun getInlineCodeColors(): InlineCodeColors {
      val background = JBColor.namedColor(
        "AIAssistant.Chat.AssistantMessage.inlineCodeBackground",
        JBColor(AwtColor(90, 93, 107, 25), AwtColor(180, 184, 191, 51))
      ).toComposeColor()
      return InlineCodeColors(background)
    }

    /**
     * The default background reuses the key and fallback of general.promptMessageBackground, so
     * both change together when a theme sets that key.
     */
    private fun getScrollToEndColors() = ScrollToEndColors(
      defaultBackground =
      JBColor.namedColor(
        "HelpBrowser.UserMessage.background",
        JBColor(15264235, 3816510)
      ).toComposeColor(),
      pressedBackground = JBUI.CurrentTheme.ActionButton.pressedBackground().toComposeColor(),
      hoveredBackground = JBUI.CurrentTheme.ActionButton.hoverBackground().toComposeColor(),
      borderColor = JBColor.namedColor(
        "HelpBrowser.UserMessage.Snippet.border",
        JBColor(13949150, 4740710)
      ).toComposeColor()
    )

    /**
     * Only background comes from the caller; the border is a theme key with a JBColor fallback.
     * activeColor uses the palette's Green4 when that key resolves and the opaque literal when it
     * does not.
     */
    private fun getCardColors(background: Color) = CardColors(
      background = background,
      border = JBColor.namedColor(
        "HelpBrowser.HelpBrowserMessage.Snippet.border",
        JBColor(14738667, 3884884)
      ).toComposeColor(),
      activeColor = retrieveColorOrUnspecified("ColorPalette.Green4").takeOrElse { Color(0xFF208A3C) }
    )

    /**
     * The plan gradient ends in the panel background, so it blends into the surrounding panel in
     * either theme.
     */
    private fun getPlanColors(): PlanColors = PlanColors(
      gradientColor = JBColor.PanelBackground.toComposeColor()
    )

    /**
     * Every entry is a theme key with a translucent light/dark fallback. The green circles use
     * alpha 89 of 255 (about 35%) in light and 128 (about 50%) in dark, the border uses black at
     * 26 in light and white at 33 in dark, and the three shadows use the same fallback in both
     * themes.
     */
    private fun getQuestionBlockColors(): QuestionBlockColors = QuestionBlockColors(
      background = JBColor.namedColor("AIA.question.backgroundColor", JBColor(AwtColor(240, 241, 242, 255), AwtColor(57, 59, 64, 255))).toComposeColor(),
      border = JBColor.namedColor("AIA.question.backgroundColorBorder", JBColor(AwtColor(0, 0, 0, 26), AwtColor(255, 255, 255, 33))).toComposeColor(),
      gradientCircle1 = JBColor.namedColor("AIA.question.backgroundColorGreen1", JBColor(AwtColor(59, 155, 67, 89), AwtColor(59, 155, 67, 128))).toComposeColor(),
      gradientCircle2 = JBColor.namedColor("AIA.question.backgroundColorGreen2", JBColor(AwtColor(45, 168, 127, 89), AwtColor(45, 168, 127, 128))).toComposeColor(),
      shadowOuter1 = JBColor.namedColor("AIA.question.backgroundShadowOuter1", JBColor(AwtColor(0, 174, 255, 28), AwtColor(0, 174, 255, 28))).toComposeColor(),
      shadowOuter2 = JBColor.namedColor("AIA.question.backgroundShadowOuter2", JBColor(AwtColor(95, 173, 101, 38), AwtColor(95, 173, 101, 38))).toComposeColor(),
      shadowInset = JBColor.namedColor("AIA.question.backgroundShadowInset", JBColor(AwtColor(255, 255, 255, 18), AwtColor(255, 255, 255, 18))).toComposeColor()
    )
  }
}

/**
 * Each helper returns the primary variant when primary is true and the secondary variant
 * otherwise.
 */
fun ButtonColors.pressed(primary: Boolean): Color = if (primary) primaryPressedColor else secondPressedColor
fun ButtonColors.hovered(primary: Boolean): Color = if (primary) primaryHoveredColor else secondHoveredColor
fun ButtonColors.background(primary: Boolean): Color = if (primary) primaryBackgroundColor else secondBackgroundColor
/**
 * Primary text is always Color.White, whatever the theme, while secondary text uses textColor from
 * the palette.
 */
fun ButtonColors.text(primary: Boolean): Color = if (primary) Color.White else textColor
