/*
 * Renders an agent's question as either a highlighted active panel or a plain step card, switching
 * whenever the view model's active state changes. The active panel layers several pieces in order:
 * a multi-layer blurred shadow, a border, a rounded clip, a background, two blurred colour circles
 * and then the content column with an optional button. The shadow and the circles paint straight
 * onto the native Skia canvas with blur mask filters. Both states share the icon, bold title and
 * markdown body, and only the icon differs between them.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.views

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.DisableSelection
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asSkiaPath
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.intellij.ml.llm.agents.frontend.compose.ui.components.StepCard
import com.intellij.ml.llm.agents.frontend.compose.ui.components.stepPanelGap
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.markdownUrlClickHandler
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components.FullFeaturedMarkdown
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.AIATheme
import com.intellij.ml.llm.agents.frontend.compose.ui.standalone.theming.QuestionBlockColors
import com.intellij.ml.llm.agents.frontend.compose.ui.viewModels.AgentMessageBlockViewModel
import org.jetbrains.jewel.ui.component.Icon
import org.jetbrains.jewel.ui.component.OutlinedButton
import org.jetbrains.jewel.ui.component.Text
import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.skia.ClipMode
import org.jetbrains.skia.FilterBlurMode
import org.jetbrains.skia.MaskFilter
import org.jetbrains.skia.Paint

@Composable
internal fun QuestionBlockView(viewModel: AgentMessageBlockViewModel.QuestionViewModel) {
  // Collecting as state makes this composable recompose whenever the active flag flips, which
  // swaps between the two branches below.
  val isActive = viewModel.isActive.collectAsState()
  // A null callback hides the "Let agent decide" button, and a non-null one becomes its click
  // handler.
  val letAgentDecide: State<(() -> Unit)?> = viewModel.letAgentDecide().collectAsState()

  val shape = RoundedCornerShape(AIATheme.metrics.roundCornerSize)

  if (isActive.value) {
    // The shadow modifier comes before clip, so its outer blur can spread past the rounded bounds.
    // The clip comes after the border, so the gradient circles stay inside the shape.
    Box(
      modifier = Modifier
        .questionBlockShadow(radius = 8.dp, colors = AIATheme.colors.questionBlock)
        .border(1.dp, AIATheme.colors.questionBlock.border, shape = shape)
        .clip(shape)
        .background(AIATheme.colors.questionBlock.background, shape = shape),
      contentAlignment = Alignment.TopStart
    ) {
      // This is emitted first in the Box, so the blurred circles sit underneath the text column.
      QuestionBlockBackgroundGradient()
      Column(
        modifier = Modifier.padding(stepPanelGap()),
        verticalArrangement = Arrangement.spacedBy(8.dp)
      ) {
        QuestionContent(viewModel.title, viewModel.question, true)
        letAgentDecide.value?.let { letAgentDecide ->
          DisableSelection {
            OutlinedButton(
              onClick = letAgentDecide
            ) {
              Text("Let agent decide")
            }
          }
        }
      }
    }
  }
  else {
    StepCard(
      body = {
        QuestionContent(viewModel.title, viewModel.question, false)
      }
    )
  }
}


@Composable
private fun BoxScope.QuestionBlockBackgroundGradient() {
  // Each run block keeps its own radius and colour, so the two circles can reuse the same names.
  run {
    val radius = 293.dp
    val color = AIATheme.colors.questionBlock.gradientCircle1
    // The canvas fills the parent and is shifted up and left by a quarter of the radius (293 / 4 =
    // 73.25dp). Drawing at the canvas origin therefore places this circle's centre outside the
    // top-left corner.
    Canvas(
      modifier = Modifier
        .alpha(0.3f)
        .offset(-radius / 4, -radius / 4)
        .matchParentSize()
    ) {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.color = color.toArgb()

        val blurRadius = 268f
        // The converted value is used as the blur sigma, and true makes the blur follow the canvas
        // transform.
        paint.maskFilter = MaskFilter.makeBlur(FilterBlurMode.NORMAL, blurRadius.dp.toPx(),true)

        drawIntoCanvas { canvas ->
          canvas.nativeCanvas.drawCircle(0f, 0f, radius.toPx(), paint)
        }

    }
  }

  run {
    val radius = 225.dp
    val color = AIATheme.colors.questionBlock.gradientCircle2
    Canvas(
      modifier = Modifier
        .alpha(0.3f)
        .offset(radius / 4, radius / 4)
        .matchParentSize()
    ) {
      val paint = Paint()
      paint.isAntiAlias = true
      paint.color = color.toArgb()

      val blurRadius = 252f

      paint.maskFilter = MaskFilter.makeBlur(FilterBlurMode.NORMAL, blurRadius.dp.toPx(),true)

      drawIntoCanvas { canvas ->
        canvas.nativeCanvas.drawCircle(
          size.width,
          size.height,
          radius.toPx(),
          paint
        )
      }

    }
  }

}

@Composable
private fun QuestionContent(title: String, question: String, isActive: Boolean) {
  Column(
    verticalArrangement = Arrangement.spacedBy(10.dp),
  ) {
    Row(
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.Top,
    ) {
      // The pauseState icon marks an active question and pixelIcon marks an inactive one.
      Icon(
        if (isActive) AIATheme.icons.pauseState else AIATheme.icons.pixelIcon,
        contentDescription = "question",
        modifier = Modifier.size(16.dp)
      )
      Text(title, fontWeight = FontWeight.Bold)
    }
    // Link clicks in the question markdown go through the shared URL handler.
    FullFeaturedMarkdown(question, onUrlClick = markdownUrlClickHandler)
  }
}

/**
 * Two outer layers with 4dp and 6dp blur are drawn, plus one 8dp layer clipped to the outside. The
 * radius given here becomes the corner radius of the shadow shape.
 */
private fun Modifier.questionBlockShadow(radius: Dp, colors: QuestionBlockColors): Modifier = multiLayerShadow(
  radius,
  outerShadows = listOf(
    ShadowLayer(colors.shadowOuter1, blurRadius = 4.dp),
    ShadowLayer(colors.shadowOuter2, blurRadius = 6.dp),
  ),
  insetShadow = ShadowLayer(colors.shadowInset, blurRadius = 8.dp)
)

/**
 * Creates a shadow with multiple layers
 *
 * @param radius The corner radius of the shadow
 * @param outerShadows List of outer shadow layers
 * @param insetShadow Optional inner/inset shadow
 */
private fun Modifier.multiLayerShadow(
  radius: Dp,
  outerShadows: List<ShadowLayer> = emptyList(),
  insetShadow: ShadowLayer? = null
): Modifier = this.drawBehind {
  // A rounded rectangle covering the whole draw area is rebuilt on every draw pass and serves as
  // the shape for every layer.
  val shadowPath = Path()

  val cornerRadius = radius.toPx()
  // This local size hides DrawScope.size for the rest of the block, but its own initializer still
  // reads the draw area's width and height.
  val size = Rect(0f, 0f, size.width, size.height)
  val rrect = RoundRect(size, cornerRadius, cornerRadius)
  shadowPath.addRoundRect(rrect)

  // Outer layers are painted in list order, so a later layer paints over an earlier one.
  drawIntoCanvas { canvas ->
    outerShadows.forEach { shadow ->
      // Draw path
      val paint = Paint()
      paint.isAntiAlias = true
      paint.color = shadow.color.toArgb()

      paint.maskFilter = MaskFilter.makeBlur(FilterBlurMode.NORMAL, shadow.blurRadius.toPx(),true)

      // The blurred fill also lands under the box interior, where the background drawn afterwards
      // covers it.
      canvas.nativeCanvas.drawPath(shadowPath.asSkiaPath(), paint)
    }

    // Draw inner/inset shadow
    insetShadow?.let { shadow ->
      // Draw path
      val paint = Paint()
      paint.isAntiAlias = true
      paint.color = shadow.color.toArgb()

      paint.maskFilter = MaskFilter.makeBlur(FilterBlurMode.NORMAL,shadow.blurRadius.toPx(), true)


      // Save and restore bracket the clip so that it does not affect anything drawn after this
      // modifier.
      canvas.save()
      // The DIFFERENCE clip removes the path's interior, so only the blur that spills beyond the
      // rounded edge stays visible.
      canvas.nativeCanvas.clipPath(shadowPath.asSkiaPath(), ClipMode.DIFFERENCE)
      canvas.nativeCanvas.drawPath(shadowPath.asSkiaPath(), paint)
      canvas.restore()

    }
  }

}
