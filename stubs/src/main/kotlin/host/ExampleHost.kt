// Stand-in for the IDE that loads this plug-in: one window that does the host's part, as META-INF/plugin.xml
// registers it (the split component provider, the actions, the application listeners), and no more.
package host

import backend.AgentBackend
import com.intellij.ml.llm.chat.shared.ChatSessionId
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationActivationListener
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFrame
import com.intellij.ui.split.SplitComponentProvider
import java.awt.Dimension
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.JFrame
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.JMenuItem
import javax.swing.SwingUtilities
import javax.swing.WindowConstants
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.io.path.Path
import org.w3c.dom.Element

/** Opens session 1 of the given session file (by default the sample in stubs/). */
fun main(args: Array<String>) {
  val sessionId = ChatSessionId(1)
  AgentBackend.load(sessionId, Path(args.firstOrNull() ?: "stubs/sample-session.json"))
  val plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
    .parse(Thread.currentThread().contextClassLoader.getResourceAsStream("META-INF/plugin.xml")).documentElement
  fun elements(tag: String) = plugin.getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }
  fun <T> instance(className: String): T = @Suppress("UNCHECKED_CAST") (Class.forName(className).getDeclaredConstructor().newInstance() as T)

  SwingUtilities.invokeLater {
    val project = Project("example")
    val frame = JFrame("Agents chat: ${args.firstOrNull() ?: "sample session"}")
    val ideFrame = object : IdeFrame {}
    val provider = instance<SplitComponentProvider<ChatSessionId>>(elements("splitComponentProvider").single().getAttribute("implementation"))
    frame.contentPane.add(provider.createComponent(project, project.coroutineScope, sessionId))
    frame.jMenuBar = JMenuBar().apply {
      add(JMenu("Tools").apply {
        for (action in elements("action")) {
          add(JMenuItem(action.getAttribute("text")).apply {
            // A new action is made on every click, while the IDE makes one instance per registered
            // action and reuses it.
            addActionListener { instance<DumbAwareAction>(action.getAttribute("class")).actionPerformed(AnActionEvent(project)) }
          })
        }
      })
    }
    val listeners = elements("listener")
      .filter { it.getAttribute("topic") == ApplicationActivationListener::class.java.name }
      .map { instance<ApplicationActivationListener>(it.getAttribute("class")) }
    frame.addWindowListener(object : WindowAdapter() {
      // These follow this one frame, so opening a dialog deactivates it and the listeners hear it,
      // while the IDE reports activation only when the whole application gains or loses focus.
      override fun windowActivated(e: WindowEvent) = listeners.forEach { it.applicationActivated(ideFrame) }
      override fun windowDeactivated(e: WindowEvent) = listeners.forEach { it.applicationDeactivated(ideFrame) }
    })
    frame.defaultCloseOperation = WindowConstants.EXIT_ON_CLOSE
    frame.size = Dimension(900, 1000)
    frame.isVisible = true
  }
}
