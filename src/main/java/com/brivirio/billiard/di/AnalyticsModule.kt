/*
 * Wires analytics, attribution and smart-link objects as singletons from the environment returned
 * by AppEnvironmentManager.read(). UmengConfig feeds one UmengRuntime, which also serves as the
 * AnalyticsInitializer and backs the tracker, the profile sync and the smart-link client. The
 * tracker also receives a common-properties provider that reads device ids lazily. GDT and Ocean
 * Engine attribution each get their own config from the same environment.
 */
package com.brivirio.billiard.di

import android.content.Context
import com.brivirio.billiard.core.analytics.AnalyticsInitializer
import com.brivirio.billiard.core.analytics.AndroidCommonPropsProvider
import com.brivirio.billiard.core.analytics.CommonPropsProvider
import com.brivirio.billiard.core.analytics.GdtAttribution
import com.brivirio.billiard.core.analytics.GdtAttributionConfig
import com.brivirio.billiard.core.analytics.OceanEngineAttribution
import com.brivirio.billiard.core.analytics.OceanEngineAttributionConfig
import com.brivirio.billiard.core.analytics.SmartLinkClient
import com.brivirio.billiard.core.analytics.UmengAnalyticsTracker
import com.brivirio.billiard.core.analytics.UmengConfig
import com.brivirio.billiard.core.analytics.UmengLoginProfileReporter
import com.brivirio.billiard.core.analytics.UmengRuntime
import com.brivirio.billiard.core.analytics.UmengSmartLinkClient
import com.brivirio.billiard.core.analytics.UmengUserProfileSync
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.environment.AppEnvironmentManager
import com.brivirio.billiard.navigation.SmartLinkRouteParser
import com.brivirio.billiard.network.AppHeaderConfigHolder
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/** 统计、归因与 U-Link：设置（appKey、渠道等）取自运行环境，未设置时为空。 */
@Module
@InstallIn(SingletonComponent::class)
object AnalyticsModule {
    const val APP_VERSION = "2.3.0"

    @Provides @Singleton
    fun provideUmengConfig(): UmengConfig = AppEnvironmentManager.read().let {
        UmengConfig(appKey = it.umengAppKey, channel = it.channel, enabled = it.umengAppKey.isNotBlank(), debugLogging = false, appVersion = APP_VERSION)
    }

    @Provides @Singleton
    fun provideUmengRuntime(@ApplicationContext context: Context, config: UmengConfig): UmengRuntime = UmengRuntime(context, config)

    /**
     * No second object is created: the singleton runtime itself is returned as the initializer.
     * Initializing it therefore affects the same instance the tracker and sync use.
     */
    @Provides @Singleton
    fun provideAnalyticsInitializer(runtime: UmengRuntime): AnalyticsInitializer = runtime

    /**
     * Both lambdas run on demand, not at injection. The first reads the stored
     * key_anonymous_device_id and yields "" while the storage service is null. The second calls
     * the header config's deviceIdProvider and yields "" when the config or the provider is null.
     */
    @Provides @Singleton
    fun provideCommonPropsProvider(@ApplicationContext context: Context, config: UmengConfig): CommonPropsProvider =
        AndroidCommonPropsProvider(
            context,
            config,
            { RepositoryProvider.storageService?.getString("key_anonymous_device_id", "").orEmpty() },
            { AppHeaderConfigHolder.config?.deviceIdProvider?.invoke().orEmpty() },
        )

    /**
     * Whether a launch is tracked on every return to the foreground comes from
     * config.trackLaunchOnEveryForeground.
     */
    @Provides @Singleton
    fun provideAnalyticsTracker(
        @ApplicationContext context: Context,
        runtime: UmengRuntime,
        config: UmengConfig,
        commonPropsProvider: CommonPropsProvider,
    ): UmengAnalyticsTracker = UmengAnalyticsTracker(context, runtime, commonPropsProvider, config.trackLaunchOnEveryForeground)

    @Provides @Singleton
    fun provideUmengUserProfileSync(@ApplicationContext context: Context, runtime: UmengRuntime): UmengUserProfileSync =
        UmengUserProfileSync(context, runtime)

    /**
     * This binding is unscoped, but it returns the singleton sync, so every injection gets that
     * same object.
     */
    @Provides
    fun provideUmengLoginProfileReporter(sync: UmengUserProfileSync): UmengLoginProfileReporter = sync

    @Provides @Singleton
    fun provideSmartLinkClient(runtime: UmengRuntime): SmartLinkClient = UmengSmartLinkClient(runtime)

    /** 与清单中 U-Link 的 VIEW 过滤器一致：billiard://ulink/open/... */
    @Provides
    fun provideSmartLinkRouteParser(): SmartLinkRouteParser = SmartLinkRouteParser("billiard", "ulink")

    /**
     * Each config provider calls AppEnvironmentManager.read() itself. System properties are
     * therefore read when that provider first runs, and the result is not shared with
     * AppEnvironmentManager.current.
     */
    @Provides @Singleton
    fun provideGdtAttributionConfig(): GdtAttributionConfig = AppEnvironmentManager.read().let {
        GdtAttributionConfig(channel = it.channel, userActionSetId = it.gdtUserActionSetId, appSecretKey = it.gdtAppSecretKey)
    }

    @Provides @Singleton
    fun provideGdtAttribution(@ApplicationContext context: Context, config: GdtAttributionConfig): GdtAttribution =
        GdtAttribution(context, config)

    /**
     * Ocean Engine attribution takes only the channel from the environment.
     */
    @Provides @Singleton
    fun provideOceanEngineAttributionConfig(): OceanEngineAttributionConfig =
        OceanEngineAttributionConfig(channel = AppEnvironmentManager.read().channel)

    @Provides @Singleton
    fun provideOceanEngineAttribution(@ApplicationContext context: Context, config: OceanEngineAttributionConfig): OceanEngineAttribution =
        OceanEngineAttribution(context, config)
}
