/*
 * Turns an optional URL into a virtual file; a null URL yields null without consulting the file
 * manager.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.components.utils

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager

internal fun urlToVirtualFile(url: String?): VirtualFile? {
    return url?.let { VirtualFileManager.getInstance().findFileByUrl(it) }
}
