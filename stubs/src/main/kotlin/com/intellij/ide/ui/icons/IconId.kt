// Stand-in for the IntelliJ Platform's serializable icon ids: an id is the resource path of an SVG icon.
package com.intellij.ide.ui.icons

import kotlinx.serialization.Serializable

@Serializable
data class IconId(val path: String)
