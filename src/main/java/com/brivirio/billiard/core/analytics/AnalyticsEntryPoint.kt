/*
 * Hilt entry point that lets code outside injection fetch the UmengAnalyticsTracker from the
 * application-wide SingletonComponent.
 */
package com.brivirio.billiard.core.analytics

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Hilt EntryPoint，供非注入对象拿到全局 [UmengAnalyticsTracker]。
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface AnalyticsEntryPoint {
    fun analyticsTracker(): UmengAnalyticsTracker
}
