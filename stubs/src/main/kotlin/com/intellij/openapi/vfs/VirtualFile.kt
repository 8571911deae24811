// Stand-in for the IntelliJ Platform's virtual files: a file on disk, found by its file:// URL.
package com.intellij.openapi.vfs

import java.io.File

class VirtualFile(private val file: File) {
  /**
   * Uses the system's separator, so backslashes on Windows, while the platform's paths always use
   * '/'.
   */
  val path: String get() = file.path
  val isValid: Boolean get() = file.exists()
}

class VirtualFileManager {
  /** Finds a `file://` URL on disk; any other URL, or a missing file, gives null. */
  fun findFileByUrl(url: String): VirtualFile? =
    File(url.removePrefix("file://")).takeIf { url.startsWith("file://") && it.exists() }?.let(::VirtualFile)

  companion object {
    @JvmStatic
    fun getInstance() = VirtualFileManager()
  }
}
