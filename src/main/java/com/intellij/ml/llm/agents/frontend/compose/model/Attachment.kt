/*
 * Describes an attached item by its name and icon, plus a hint and a VirtualFile, either of which
 * may be null.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

import com.intellij.openapi.vfs.VirtualFile

import javax.swing.Icon

data class Attachment(
  val name: String,
  val icon: Icon,
  val hint: String?,
  val file: VirtualFile?,
)
