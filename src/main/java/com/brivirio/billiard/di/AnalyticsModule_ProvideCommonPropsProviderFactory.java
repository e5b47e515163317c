/*
 * Supplies a CommonPropsProvider built by AnalyticsModule.INSTANCE.provideCommonPropsProvider from
 * a Context and an UmengConfig, each requested from its provider on every get call.
 */
package com.brivirio.billiard.di;

import android.content.Context;

import com.brivirio.billiard.core.analytics.CommonPropsProvider;
import com.brivirio.billiard.core.analytics.UmengConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AnalyticsModule_ProvideCommonPropsProviderFactory implements Factory<CommonPropsProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<UmengConfig> configProvider;

  /**
   * The constructor is private, so instances come only from create, which stores the two providers
   * without resolving them.
   */
  private AnalyticsModule_ProvideCommonPropsProviderFactory(Provider<Context> contextProvider,
      Provider<UmengConfig> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public CommonPropsProvider get() {
    return provideCommonPropsProvider(contextProvider.get(), configProvider.get());
  }

  public static AnalyticsModule_ProvideCommonPropsProviderFactory create(
      Provider<Context> contextProvider, Provider<UmengConfig> configProvider) {
    return new AnalyticsModule_ProvideCommonPropsProviderFactory(contextProvider, configProvider);
  }

  public static CommonPropsProvider provideCommonPropsProvider(Context context,
      UmengConfig config) {
    // checkNotNullFromProvides throws if the module method returns null, so get never yields null.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideCommonPropsProvider(context, config));
  }
}
