// Stand-in for the IntelliJ Platform's DynamicBundle: messages from a properties bundle, formatted with MessageFormat.
package com.intellij

import java.text.MessageFormat
import java.util.Locale
import java.util.ResourceBundle
import java.util.function.Supplier

open class DynamicBundle(bundleClass: Class<*>, pathToBundle: String) {
  private val bundle by lazy { ResourceBundle.getBundle(pathToBundle, Locale.getDefault(), bundleClass.classLoader) }

  /** A message without parameters is returned as written; with parameters, MessageFormat fills them in. */
  fun getMessage(key: String, vararg params: Any): String =
    bundle.getString(key).let { if (params.isEmpty()) it else MessageFormat(it).format(params) }

  fun getLazyMessage(key: String, vararg params: Any): Supplier<String> = Supplier { getMessage(key, *params) }
}
