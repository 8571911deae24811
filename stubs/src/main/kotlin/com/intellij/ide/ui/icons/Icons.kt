// Stand-in for the IntelliJ Platform's icon ids: an icon and its id convert both ways through the SVG's path.
package com.intellij.ide.ui.icons

import com.intellij.icons.AllIcons
import com.intellij.icons.SvgIcon
import javax.swing.Icon

/** The icon of the SVG at this id's path; a path with no resource behind it gives the unknown-file icon. */
fun IconId.icon(): Icon = path.removePrefix("/").let { p ->
  if (SvgIcon::class.java.classLoader.getResource(p) != null) SvgIcon(p) else AllIcons.FileTypes.Unknown
}

@JvmName("iconOf")
fun icon(id: IconId): Icon = id.icon()

/**
 * Any icon that is not an SvgIcon gets the unknown-file id here, while the platform gives each
 * icon an id of its own.
 */
fun Icon.rpcId(): IconId = IconId(((this as? SvgIcon) ?: AllIcons.FileTypes.Unknown as SvgIcon).path)
