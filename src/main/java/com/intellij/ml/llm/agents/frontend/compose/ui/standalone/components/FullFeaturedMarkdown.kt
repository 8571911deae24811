/*
 * Renders a markdown string as a Compose component that supports GitHub-style alerts, tables and
 * strikethrough, autolinks, and code highlighting from the current project when there is one. A
 * processor parses the text using the four processor extensions. A block renderer, built from the
 * current markdown styling and the matching renderer extensions, then draws the result. The
 * processor, renderers and highlighter are remembered so recompositions reuse them: the
 * styling-dependent parts are rebuilt only when LocalMarkdownStyling changes, and the highlighter
 * only when LocalProject changes. The same processor and block renderer go both to
 * ProvideMarkdownStyling and to the Markdown call inside it.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.intellij.ml.llm.agents.frontend.compose.ui.components.utils.LocalProject
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import org.jetbrains.jewel.bridge.code.highlighting.CodeHighlighterFactory
import org.jetbrains.jewel.foundation.code.highlighting.CodeHighlighter
import org.jetbrains.jewel.foundation.code.highlighting.NoOpCodeHighlighter
import org.jetbrains.jewel.intui.markdown.bridge.ProvideMarkdownStyling
import org.jetbrains.jewel.intui.markdown.bridge.styling.extensions.github.alerts.create
import org.jetbrains.jewel.intui.markdown.bridge.styling.extensions.github.tables.create
import org.jetbrains.jewel.markdown.Markdown
import org.jetbrains.jewel.markdown.MarkdownMode
import org.jetbrains.jewel.markdown.extensions.LocalMarkdownStyling
import org.jetbrains.jewel.markdown.extensions.MarkdownRendererExtension
import org.jetbrains.jewel.markdown.extensions.autolink.AutolinkProcessorExtension
import org.jetbrains.jewel.markdown.extensions.github.alerts.AlertStyling
import org.jetbrains.jewel.markdown.extensions.github.alerts.GitHubAlertProcessorExtension
import org.jetbrains.jewel.markdown.extensions.github.alerts.GitHubAlertRendererExtension
import org.jetbrains.jewel.markdown.extensions.github.strikethrough.GitHubStrikethroughProcessorExtension
import org.jetbrains.jewel.markdown.extensions.github.strikethrough.GitHubStrikethroughRendererExtension
import org.jetbrains.jewel.markdown.extensions.github.tables.GfmTableStyling
import org.jetbrains.jewel.markdown.extensions.github.tables.GitHubTableProcessorExtension
import org.jetbrains.jewel.markdown.extensions.github.tables.GitHubTableRendererExtension
import org.jetbrains.jewel.markdown.processing.MarkdownProcessor
import org.jetbrains.jewel.markdown.rendering.DefaultMarkdownBlockRenderer
import org.jetbrains.jewel.markdown.rendering.InlineMarkdownRenderer
import org.jetbrains.jewel.markdown.rendering.create

@Composable
internal fun FullFeaturedMarkdown(
    markdown: String,
    selectable: Boolean = false,
    modifier: Modifier = Modifier,
    onUrlClick: (String) -> Unit,
) {
    // Extensions that should be used by the processor.
    val markdownProcessor = remember {
        // Remembered with no keys, so one processor lasts through every recomposition while this
        // composable stays in the composition; its Standalone mode matches the mode passed to
        // ProvideMarkdownStyling below.
        MarkdownProcessor(
            listOf(
                GitHubAlertProcessorExtension,
                GitHubTableProcessorExtension,
                GitHubStrikethroughProcessorExtension(),
                AutolinkProcessorExtension,
            ),
            markdownMode = MarkdownMode.Standalone,
            optimizeEdits = true,
        )
    }

    // Required when using renderer extensions.
    // You can get it from the LocalMarkdownStyling composition local or any
    // variable/parameter you use to store a reference to it.
    val markdownStyling = LocalMarkdownStyling.current

    // Keyed on the styling, so a theme change produces a renderer built against the new styling
    // instead of keeping the old one.
    val tableRenderer = remember(markdownStyling) {
        GitHubTableRendererExtension(
            tableStyling = GfmTableStyling.create(),
            markdownStyling = markdownStyling,
        )
    }

    val alertRenderer = remember(markdownStyling) {
        GitHubAlertRendererExtension(
            alertStyling = AlertStyling.create(),
            markdownStyling = markdownStyling,
        )
    }

    // Include all your renderer extensions in the block renderer.
    val allRenderingExtensions: List<MarkdownRendererExtension> = buildList {
        add(tableRenderer)
        add(alertRenderer)
        add(GitHubStrikethroughRendererExtension)
    }

    // The extension list is rebuilt on every recomposition, but this renderer keeps the list
    // captured when the styling last changed; that list stays in step because the table and alert
    // renderers share the same key. Block and inline renderers get the same list, so extension
    // nodes render in both.
    val markdownBlockRenderer = remember(markdownStyling) {
        DefaultMarkdownBlockRenderer(
            markdownStyling,
            allRenderingExtensions,
            InlineMarkdownRenderer.create(allRenderingExtensions),
        )
    }

    // Provide a CodeHighlighter to the Markdown component.
    // It is created from the project's CodeHighlighterFactory service.
    val project: Project? = LocalProject.current

    // Without a project, a NoOpCodeHighlighter instance is used instead.
    val codeHighlighter: CodeHighlighter = remember(project) {
        // If LocalProject is null, the safe calls make remember yield null and the elvis falls
        // back to NoOpCodeHighlighter, so code blocks render without highlighting.
        project?.service<CodeHighlighterFactory>()?.createHighlighter()
    } ?: NoOpCodeHighlighter
    ProvideMarkdownStyling(
        markdownStyling = markdownStyling,
        markdownMode = MarkdownMode.Standalone,
        markdownProcessor = markdownProcessor,
        markdownBlockRenderer = markdownBlockRenderer,
        codeHighlighter = codeHighlighter,
    ) {
        Markdown(
            markdown = markdown,
            modifier = modifier,
            selectable = selectable,
            onUrlClick = onUrlClick,
            processor = markdownProcessor,
            blockRenderer = markdownBlockRenderer,
        )
    }
}
