/*
 * Binds interfaces to their implementations. PageManager and TencentPushClient are scoped
 * singletons. AnalyticsTracker is unscoped, but it resolves to UmengAnalyticsTracker, which
 * AnalyticsModule provides as a singleton, so every injection shares one tracker.
 */
package com.brivirio.billiard.di

import com.brivirio.billiard.core.analytics.AnalyticsTracker
import com.brivirio.billiard.core.analytics.UmengAnalyticsTracker
import com.brivirio.billiard.core.im.push.DefaultTencentPushClient
import com.brivirio.billiard.core.im.push.TencentPushClient
import com.brivirio.billiard.core.navigation.PageManager
import com.brivirio.billiard.navigation.DefaultPageManager
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** 接口到实现的绑定。 */
@Module
@InstallIn(SingletonComponent::class)
abstract class AppBindingsModule {
    @Binds @Singleton abstract fun bindPageManager(impl: DefaultPageManager): PageManager
    @Binds @Singleton abstract fun bindTencentPushClient(impl: DefaultTencentPushClient): TencentPushClient

    /** 通用埋点接口由友盟埋点实现承接。 */
    @Binds abstract fun bindAnalyticsTracker(impl: UmengAnalyticsTracker): AnalyticsTracker
}
