package com.intellij.ml.llm.agents.frontend.compose.ui.components.utils

import com.intellij.ide.BrowserUtil
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.diagnostic.Logger

/**
 * Holds the logger used for markdown navigation.
 */
private object MarkdownNavigation {
    /**
     * Created once, on first access to the object.
     */
    val logger = Logger.getInstance(MarkdownNavigation::class.java)
}

/**
 * Custom URL click handler for the markdown renderer that supports `settings:` links for navigation
 * inside the IntelliJ IDEA platform UI.
 *
 * Available actions:
 * - `settings:<id>`: open settings page with a specified ID
 * - any other URL is opened in the browser
 */
internal val markdownUrlClickHandler = { url: String ->
  if(url.startsWith("settings:")) {
    MarkdownNavigation.logger.debug("Opening settings: $url")
    // The prefix was checked above, so removePrefix always strips it: "settings:editor" yields the
    // ID "editor".
    openSettings(url.removePrefix("settings:"))
  } else {
    MarkdownNavigation.logger.debug("Opening URL: $url")
    // Every URL without the settings: prefix goes to the browser unchanged, whatever its scheme.
    BrowserUtil.open(url)
  }
}

private fun openSettings(id: String) {
  ShowSettingsUtilImpl.showSettingsDialog(
    ProjectUtil.getActiveProject(),
    id,
    null
  )
}
