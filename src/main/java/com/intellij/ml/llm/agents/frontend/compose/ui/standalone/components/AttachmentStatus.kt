/*
 * The three states an attachment can be in: loading, ready or failed.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.standalone.components

enum class AttachmentStatus { Loading, Ready, Failed }
