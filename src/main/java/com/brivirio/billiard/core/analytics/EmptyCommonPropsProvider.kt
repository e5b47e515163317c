/*
 * Common props provider that returns an empty map and adds no fields.
 */
package com.brivirio.billiard.core.analytics

/**
 * 空实现，测试与兜底用。
 */
object EmptyCommonPropsProvider : CommonPropsProvider {
    override fun current(): Map<String, Any?> = emptyMap()
}
