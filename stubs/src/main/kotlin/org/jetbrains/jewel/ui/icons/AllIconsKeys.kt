// Stand-in for Jewel's keys of the platform's icons: each is a placeholder SVG under allIconsKeys/ in the stubs' resources.
package org.jetbrains.jewel.ui.icons

import org.jetbrains.jewel.ui.icon.IconKey
import org.jetbrains.jewel.ui.icon.PathIconKey

/**
 * Jewel's platform keys carry separate paths for the classic and new UI; each stub key has one
 * path, so both UIs load the same SVG.
 */
private fun key(name: String): IconKey = PathIconKey("allIconsKeys/$name.svg", AllIconsKeys::class.java)

object AllIconsKeys {
  object Actions {
    val Back = key("Actions.Back")
    val Checked = key("Actions.Checked")
    val Compile = key("Actions.Compile")
    val Copy = key("Actions.Copy")
    val Diff = key("Actions.Diff")
    val Download = key("Actions.Download")
    val Edit = key("Actions.Edit")
    val Execute = key("Actions.Execute")
    val Forward = key("Actions.Forward")
    val Rollback = key("Actions.Rollback")
    val Search = key("Actions.Search")
    val Show = key("Actions.Show")
    val Suspend = key("Actions.Suspend")
  }

  object Chooser {
    val Bottom = key("Chooser.Bottom")
  }

  object General {
    val BalloonError = key("General.BalloonError")
    val BalloonInformation = key("General.BalloonInformation")
    val BalloonWarning = key("General.BalloonWarning")
    val ChevronDown = key("General.ChevronDown")
    val ChevronLeft = key("General.ChevronLeft")
    val ChevronRight = key("General.ChevronRight")
    val ChevronUp = key("General.ChevronUp")
    val Close = key("General.Close")
    val Error = key("General.Error")
    val Locate = key("General.Locate")
    val OpenInToolWindow = key("General.OpenInToolWindow")
    val Show = key("General.Show")
    val Warning = key("General.Warning")
  }

  object Ide {
    object Notification {
      val Gear = key("Ide.Notification.Gear")
    }
  }

  object RunConfigurations {
    val TestError = key("RunConfigurations.TestError")
  }

  object Scope {
    val Tests = key("Scope.Tests")
  }

  object Status {
    val Success = key("Status.Success")
  }
}
