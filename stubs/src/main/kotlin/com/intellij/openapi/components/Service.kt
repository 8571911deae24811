// Stand-in for the IntelliJ Platform's services: one instance per class per level (app or project), made on first request.
package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.platform.util.coroutines.childScope
import kotlinx.coroutines.CoroutineScope

annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}

/**
 * Holds the services of one level. A service is made by reflection through a constructor of shape `()` or
 * `(CoroutineScope)`; the scope is a child of [coroutineScope].
 */
open class ServiceContainer(val coroutineScope: CoroutineScope) {
  private val services = HashMap<Class<*>, Any>()

  @Synchronized
  fun <T : Any> getService(serviceClass: Class<T>): T? =
    serviceClass.cast(services[serviceClass] ?: create(serviceClass).also { services[serviceClass] = it })

  private fun create(c: Class<*>): Any = c.declaredConstructors.firstNotNullOfOrNull { ctor ->
    val args = ctor.parameterTypes.map { if (it == CoroutineScope::class.java) coroutineScope.childScope(c.simpleName) else null }
    if (null in args) null else ctor.apply { isAccessible = true }.newInstance(*args.toTypedArray())
  } ?: error("$c has no constructor a service can be made with")
}

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)!!

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)!!
