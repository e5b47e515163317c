/*
 * Holds one instance per exact KClass key in a concurrent map; register replaces any earlier
 * instance, and lookups return the latest one.
 */
package com.brivirio.billiard.core.navigation

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

object FeatureApiRegistry {
    private val services = ConcurrentHashMap<KClass<*>, Any>()

    fun <T : Any> register(type: KClass<T>, instance: T) {
        services[type] = instance
    }

    fun <T : Any> unregister(type: KClass<T>) {
        services.remove(type)
    }

    fun <T : Any> find(type: KClass<T>): T? {
        return services[type] as T?
    }

    fun <T : Any> require(type: KClass<T>): T {
        // Throws IllegalStateException via error when find returns null, naming the missing class.
        return find(type) ?: error(
            "No implementation registered for ${type.qualifiedName}. " +
                "Install it from app startup before calling the feature API."
        )
    }
}
