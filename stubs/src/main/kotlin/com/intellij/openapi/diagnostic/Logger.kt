// Stand-in for the IntelliJ Platform's Logger: prints to stderr; debug output is dropped.
package com.intellij.openapi.diagnostic

class Logger private constructor(private val category: String) {
  /**
   * The platform's Logger writes debug messages when debug logging is enabled for the category,
   * but this body ignores the message and never writes anything.
   */
  fun debug(message: String) {}
  fun info(message: String) = log("INFO", message)
  fun warn(message: String) = log("WARN", message)
  fun warn(t: Throwable) = log("WARN", t.toString(), t)
  fun error(message: String, t: Throwable) = log("ERROR", message, t)

  private fun log(level: String, message: String, t: Throwable? = null) {
    System.err.println("$level [$category] $message")
    t?.printStackTrace()
  }

  companion object {
    @JvmStatic
    fun getInstance(clazz: Class<*>) = Logger(clazz.name)

    @JvmStatic
    fun getInstance(category: String) = Logger(category)
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
