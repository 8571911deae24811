/*
 * Describes one file changed by the agent and its content before and after, which can be text or
 * binary.
 */
package com.intellij.ml.llm.aui.events.api

import kotlinx.serialization.Serializable

/**
 * One file as the agent changed it. A new file has no before path, a deleted one no after path.
 */
@Serializable
data class FileChange(
  val beforeRelativePath: String? = null,
  val afterRelativePath: String? = null,
  val beforeContent: FileContent? = null,
  val afterContent: FileContent? = null,
)

/**
 * As a sealed serializable interface, its subtypes are encoded with a class discriminator.
 */
@Serializable
sealed interface FileContent

@Serializable
data class TextFileContent(val text: String) : FileContent

/**
 * The binary data is carried as a String.
 */
@Serializable
data class BinaryFileContent(val content: String) : FileContent

/**
 * A path only, with no content.
 */
@Serializable
data class File(val relativePath: String)
