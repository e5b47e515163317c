/*
 * Supplies an UmengAnalyticsTracker by taking a Context, an UmengRuntime, an UmengConfig and a
 * CommonPropsProvider from four providers and passing them to
 * AnalyticsModule.INSTANCE.provideAnalyticsTracker. The constructor is private, so create is the
 * only way to build the factory, and it stores the providers without calling them. The static
 * provideAnalyticsTracker lets callers that already hold the four dependencies skip the providers.
 */
package com.brivirio.billiard.di;

import android.content.Context;

import com.brivirio.billiard.core.analytics.CommonPropsProvider;
import com.brivirio.billiard.core.analytics.UmengAnalyticsTracker;
import com.brivirio.billiard.core.analytics.UmengConfig;
import com.brivirio.billiard.core.analytics.UmengRuntime;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AnalyticsModule_ProvideAnalyticsTrackerFactory implements Factory<UmengAnalyticsTracker> {
  private final Provider<Context> contextProvider;

  private final Provider<UmengRuntime> runtimeProvider;

  private final Provider<UmengConfig> configProvider;

  private final Provider<CommonPropsProvider> commonPropsProvider;

  private AnalyticsModule_ProvideAnalyticsTrackerFactory(Provider<Context> contextProvider,
      Provider<UmengRuntime> runtimeProvider, Provider<UmengConfig> configProvider,
      Provider<CommonPropsProvider> commonPropsProvider) {
    this.contextProvider = contextProvider;
    this.runtimeProvider = runtimeProvider;
    this.configProvider = configProvider;
    this.commonPropsProvider = commonPropsProvider;
  }

  /**
   * Nothing is cached here. Each call asks every provider for a value, in argument order, and
   * builds the result anew, so any reuse depends on what the providers and the module return.
   */
  @Override
  public UmengAnalyticsTracker get() {
    return provideAnalyticsTracker(contextProvider.get(), runtimeProvider.get(), configProvider.get(), commonPropsProvider.get());
  }

  public static AnalyticsModule_ProvideAnalyticsTrackerFactory create(
      Provider<Context> contextProvider, Provider<UmengRuntime> runtimeProvider,
      Provider<UmengConfig> configProvider, Provider<CommonPropsProvider> commonPropsProvider) {
    return new AnalyticsModule_ProvideAnalyticsTrackerFactory(contextProvider, runtimeProvider, configProvider, commonPropsProvider);
  }

  public static UmengAnalyticsTracker provideAnalyticsTracker(Context context, UmengRuntime runtime,
      UmengConfig config, CommonPropsProvider commonPropsProvider) {
    // If the module method returns null, checkNotNullFromProvides throws instead of handing null
    // to the caller.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideAnalyticsTracker(context, runtime, config, commonPropsProvider));
  }
}
