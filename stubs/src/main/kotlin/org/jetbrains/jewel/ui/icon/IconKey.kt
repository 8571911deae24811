// Stand-in for Jewel's icon keys: an SVG resource path, loaded through the class loader of iconClass.
package org.jetbrains.jewel.ui.icon

interface IconKey {
  val path: String
  val iconClass: Class<*>
}

data class PathIconKey(override val path: String, override val iconClass: Class<*>) : IconKey
