/*
 * Looks up localized strings for the agents frontend in one resource bundle, either right away or
 * as a Supplier that defers the lookup until it is read.
 */
package com.intellij.ml.llm.agents.frontend.messages

import com.intellij.DynamicBundle
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

private const val BUNDLE: @NonNls String = "messages.AIAAgentsFrontendBundle"

internal object AIAAgentsFrontendBundle {
  private val instance = DynamicBundle(AIAAgentsFrontendBundle::class.java, BUNDLE)

  @JvmStatic
  fun message(key: String, vararg params: Any): @Nls String {
    return instance.getMessage(key, *params)
  }

  @JvmStatic
  fun lazyMessage(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): Supplier<@Nls String> {
    return instance.getLazyMessage(key, *params)
  }
}
