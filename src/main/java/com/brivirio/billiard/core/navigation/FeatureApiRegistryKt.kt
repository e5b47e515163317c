/*
 * Reified wrappers that key the registry by the type argument written at the call site, so
 * registerFeatureApi<Api>(impl) stores impl under Api::class.
 */
@file:JvmName("FeatureApiRegistryKt")

package com.brivirio.billiard.core.navigation

inline fun <reified T : Any> registerFeatureApi(instance: T) {
    FeatureApiRegistry.register(T::class, instance)
}

inline fun <reified T : Any> findFeatureApi(): T? {
    return FeatureApiRegistry.find(T::class)
}

inline fun <reified T : Any> requireFeatureApi(): T {
    return FeatureApiRegistry.require(T::class)
}

inline fun <reified T : Any> unregisterFeatureApi() {
    FeatureApiRegistry.unregister(T::class)
}
