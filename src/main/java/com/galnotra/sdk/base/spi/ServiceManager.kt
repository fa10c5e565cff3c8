package com.galnotra.sdk.base.spi

import com.galnotra.sdk.context.SDKContext

/** Registers a module's services when the SDK starts. */
interface ModuleLoader {
    fun load(context: SDKContext)
}

class ServiceProvider<T>(val interfaceClass: Class<T>, val tag: String?, val service: T)

/**
 * The SDK's service registry: services by interface class and tag.
 */
class ServiceManager private constructor() {
    private val providers = java.util.concurrent.CopyOnWriteArrayList<ServiceProvider<*>>()

    fun put(provider: ServiceProvider<*>) {
        providers.removeAll { it.interfaceClass == provider.interfaceClass && it.tag == provider.tag }
        providers.add(provider)
    }

    /** A null tag matches any provider of the class. */
    @JvmOverloads
    operator fun <T> get(clazz: Class<T>, tag: String? = null): T? =
        providers.firstOrNull { it.interfaceClass == clazz && (tag == null || it.tag == tag) }
            ?.let { clazz.cast(it.service) }

    fun <T> getAll(clazz: Class<T>): List<T> =
        providers.filter { it.interfaceClass == clazz }.map { clazz.cast(it.service)!! }

    companion object {
        @JvmField
        val instance = ServiceManager()

        @JvmStatic
        fun getInstance(): ServiceManager = instance
    }
}
