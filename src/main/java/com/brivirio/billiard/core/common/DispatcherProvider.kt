/*
 * Lets callers obtain main, io or default dispatchers without hard-coding kotlinx Dispatchers.
 */
package com.brivirio.billiard.core.common

import kotlinx.coroutines.CoroutineDispatcher

/**
 * DispatcherProvider 提供可替换的 CoroutineDispatcher。
 */
interface DispatcherProvider {
    val main: CoroutineDispatcher
    val io: CoroutineDispatcher
    val default: CoroutineDispatcher
}
