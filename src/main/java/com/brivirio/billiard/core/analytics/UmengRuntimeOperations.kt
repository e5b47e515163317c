/*
 * Two SDK setup steps that UmengRuntime calls: preInitialize first, then initialize.
 */
package com.brivirio.billiard.core.analytics

interface UmengRuntimeOperations {
    fun preInitialize()

    fun initialize()
}
