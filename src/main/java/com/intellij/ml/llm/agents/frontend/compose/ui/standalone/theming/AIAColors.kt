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
 * This is one complete palette for a single theme. As a data class, two palettes built under the
 * same theme compare equal by value.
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

    /**
     * The default background is the editor scheme's background, read at call time. Cards reuse it
     * unless a caller passes another color.
     */
    @Composable
    fun defaultColors(
      background: Color = EditorColorsManager.getInstance().globalScheme.defaultBackground.toComposeColor(),
    ): AIAColors {

      // Every value is read from the current Swing look and feel when this runs. A Compose Color
      // is a plain value, so it stays fixed to the theme active at this call.
      val generalColors = GeneralColors(
        border = JBUI.CurrentTheme.ToolWindow.background().toComposeColor(),
        green = JBUI.CurrentTheme.Label.foreground(false).toComposeColor(),
        inactiveForeground = JBUI.CurrentTheme.Label.foreground(false).toComposeColor(),
        inactiveTextColor = UIUtil.getInactiveTextColor().toComposeColor(),
        errorForeground = UIUtil.getErrorForeground().toComposeColor(),
        red = UIUtil.getErrorForeground().toComposeColor(),
        yellow = UIUtil.getLabelSuccessForeground().toComposeColor(),
        mainBorder = JBColor.namedColor("Component.borderColor", Gray.xBF).toComposeColor(),
        bgSecondary = JBColor.namedColor(
          "HelpBrowser.UserMessage.background",
          JBColor(15264235, 3816510)
        ).toComposeColor(),
      )

      // Light and dark differ only in literal fallbacks and hard-coded colors. Both share the same
      // GeneralColors, and both pass the background through to the card colors.
      val colors =
        if (JewelTheme.isDark) dark(generalColors, background) else light(generalColors, background)
      return colors
    }

    /**
     * The report chip's open background prefers the inactive editor pane color from the theme.
     * Only if that is absent does it use the literal below, which differs between dark and light.
     */
    @Composable
    private fun dark(general: GeneralColors, background: Color) = AIAColors(
      general = general,
      dotsPattern = DotsPattern(
        primary = Color(0xFF2B2D30),
        secondary = Color(0xFF48E054)
      ),
      promptArea = PromptAreaColors(
        enabledBackground = Color(0xFF2B2D30),
        text = JewelTheme.contentColor,
        label = Color(0xFF83ACFC),
        link = Color(0xFF5FAD65),
        icon = Color(0xFF3574F0),
        description = Color(0xFF955AE0)
      ),
      steps = StepColors(
        active = Color(0xFF253627),
        inactive = Color(0xFF2B2D30),
        inactiveText = general.inactiveForeground
      ),
      button = ButtonColors(
        primary = Color(0xFF99BBFF),
        primaryEnabledText = Color.Unspecified,
        primaryDisabledText = Color(0xFF3574F0),
        primaryDisabledBackground = Color(0xFF366ACF),
        primaryHoveredBackground = Color(0xFF375FAD),

        secondary = Color(0xFF25324D),
        secondaryDisabledText = Color(0xFFD1E0FF),
        secondaryEnabledText = Color(0xFFB5CEFF),
        secondaryHoveredBackground = Color(0xFF6F737A)
      ),
      diffs = LineColors(
        added = Color(0xFF6AAB73),
        deleted = Color(0xFFF75464)
      ),
      card = getCardColors(background),
      chip = ChipColors(
        enabledText = Color(0xFF868A91),
        disabledText = Color(0xFF2B2D30),
        disabledBackground = Color(0xFF393B40)
      ),
      reportChip = ReportChipColors(
        openIcon = Color.Unspecified,
        openBackground = retrieveColorOrUnspecified("EditorPane.inactiveBackground").takeOrElse { Color(0xFF2B2D30) },
      ),
      arrow = ArrowColors(
        foreground = Color(0xFF25324D)
      ),
      scrollToEnd = getScrollToEndColors(),
      inlineCode = getInlineCodeColors(),
      file = getFileColors(),
      attachment = getAttachmentColors(),
      plan = getPlanColors(),
      questionBlock = getQuestionBlockColors()
    )

    @Composable
    private fun light(general: GeneralColors, background: Color) = AIAColors(
      general = general,
      dotsPattern = DotsPattern(
        primary = Color(0xFFDFE1E5),
        secondary = Color(0xFF48E054)
      ),
      promptArea = PromptAreaColors(
        enabledBackground = Color(0xFFEBECF0),
        text = JewelTheme.contentColor,
        label = Color(0xFF2E55A3),
        link = Color(0xFF208A3C),
        icon = Color(0xFF3574F0),
        description = Color(0xFF834DF0)
      ),
      steps = StepColors(
        active = Color(0xFFE3F7E7),
        inactive = Color(0xFFDFE1E5),
        inactiveText = general.inactiveForeground
      ),
      button = ButtonColors(
        primary = Color(0xFF3575F0),
        primaryEnabledText = Color.Unspecified,
        primaryDisabledText = Color(0xFF3574F0),
        primaryDisabledBackground = Color(0xFF366ACF),
        primaryHoveredBackground = Color(0xFF375FAD),

        secondary = Color(0xFFD4E2FF),
        secondaryDisabledText = Color(0xFFC2D6FC),
        secondaryEnabledText = Color(0xFF2E55A3),
        secondaryHoveredBackground = Color(0xFFA8ADBD)
      ),
      diffs = LineColors(
        added = Color(0xFF6AAB73),
        deleted = Color(0xFFF75464)
      ),
      card = getCardColors(background),
      chip = ChipColors(
        enabledText = Color(0xFF868A91),
        disabledText = Color(0xFFF7F8FA),
        disabledBackground = Color(0xFFEBECF0)
      ),
      reportChip = ReportChipColors(
        openIcon = Color.Unspecified,
        openBackground = retrieveColorOrUnspecified("EditorPane.inactiveBackground").takeOrElse { Color(0xFFC2D6FC) }
      ),
      arrow = ArrowColors(
        foreground = Color(0xFF25324D)
      ),
      scrollToEnd = getScrollToEndColors(),
      inlineCode = getInlineCodeColors(),
      file = getFileColors(),
      attachment = getAttachmentColors(),
      plan = getPlanColors(),
      questionBlock = getQuestionBlockColors()
    )

    private fun getAttachmentColors(): AttachmentColors {
      // The border's light and dark variants are the same opaque color, so it does not change with
      // the theme.
      return AttachmentColors(
        text = UIUtil.getInactiveTextColor().toComposeColor(),
        border = JBColor(AwtColor(180, 184, 191, 255), AwtColor(180, 184, 191, 255)).toComposeColor()
      )
    }

    private fun getFileColors(): FileColors {
      // This key is shared with getInlineCodeColors but has a different fallback. When the theme
      // defines the key, file chips and inline code get the same background. When it does not,
      // this one is opaque and the inline one is translucent.
      val mdFileBackgroundColor = JBColor.namedColor(
        "AIAssistant.Chat.AssistantMessage.inlineCodeBackground",
        JBColor(0xDFE1E5, 0x43454A)
      )
      // This is a theme-dependent link color, converted once below like every other entry.
      val mdFileForegroundColor = JBUI.CurrentTheme.Link.Foreground.ENABLED
      return FileColors(
        mdFileBackgroundColor = mdFileBackgroundColor.toComposeColor(),
        mdFileForegroundColor = mdFileForegroundColor.toComposeColor()
      )
    }

    private fun getInlineCodeColors(): InlineCodeColors {
      // The fallback alphas are 25 and 51 out of 255, roughly 10% and 20%. The dark variant is
      // therefore twice as opaque over the editor background.
      val background = JBColor.namedColor(
        "AIAssistant.Chat.AssistantMessage.inlineCodeBackground",
        JBColor(AwtColor(90, 93, 107, 25), AwtColor(180, 184, 191, 51))
      ).toComposeColor()
      return InlineCodeColors(background)
    }

    /**
     * The foreground reuses the key and fallback of general.bgSecondary, so both change together
     * when a theme sets that key.
     */
    private fun getScrollToEndColors() = ScrollToEndColors(
      foreground =
      JBColor.namedColor(
        "HelpBrowser.UserMessage.background",
        JBColor(15264235, 3816510)
      ).toComposeColor(),
      background = JBUI.CurrentTheme.ActionButton.pressedBackground().toComposeColor(),
      hoverBackground = JBUI.CurrentTheme.ActionButton.hoverBackground().toComposeColor(),
      border = JBColor.namedColor(
        "HelpBrowser.UserMessage.Snippet.border",
        JBColor(13949150, 4740710)
      ).toComposeColor()
    )

    /**
     * The button icon color falls back to a fixed green when the palette key is absent and
     * retrieveColorOrUnspecified yields Unspecified.
     */
    private fun getCardColors(background: Color) = CardColors(
      background = background,
      border = JBColor.namedColor(
        "HelpBrowser.HelpBrowserMessage.Snippet.border",
        JBColor(14738667, 3884884)
      ).toComposeColor(),
      buttonIconColor = retrieveColorOrUnspecified("ColorPalette.Green4").takeOrElse { Color(0xFF208A3C) }
    )

    private fun getPlanColors(): PlanColors = PlanColors(
      background = JBColor.PanelBackground.toComposeColor()
    )

    /**
     * Every entry can be overridden by a theme key. The last three fallbacks are identical in
     * light and dark, with alpha 28, 38 and 18 out of 255.
     */
    private fun getQuestionBlockColors(): QuestionBlockColors = QuestionBlockColors(
      background = JBColor.namedColor("AIA.question.backgroundColor", JBColor(AwtColor(240, 241, 242, 255), AwtColor(57, 59, 64, 255))).toComposeColor(),
      backgroundBorder = JBColor.namedColor("AIA.question.backgroundColorBorder", JBColor(AwtColor(0, 0, 0, 26), AwtColor(255, 255, 255, 33))).toComposeColor(),
      backgroundGreen1 = JBColor.namedColor("AIA.question.backgroundColorGreen1", JBColor(AwtColor(59, 155, 67, 89), AwtColor(59, 155, 67, 128))).toComposeColor(),
      backgroundGreen2 = JBColor.namedColor("AIA.question.backgroundColorGreen2", JBColor(AwtColor(45, 168, 127, 89), AwtColor(45, 168, 127, 128))).toComposeColor(),
      backgroundShadowOuter1 = JBColor.namedColor("AIA.question.backgroundShadowOuter1", JBColor(AwtColor(0, 174, 255, 28), AwtColor(0, 174, 255, 28))).toComposeColor(),
      backgroundShadowOuter2 = JBColor.namedColor("AIA.question.backgroundShadowOuter2", JBColor(AwtColor(95, 173, 101, 38), AwtColor(95, 173, 101, 38))).toComposeColor(),
      backgroundShadowInsets = JBColor.namedColor("AIA.question.backgroundShadowInset", JBColor(AwtColor(255, 255, 255, 18), AwtColor(255, 255, 255, 18))).toComposeColor()
    )
  }
}
