/*
 * Supplies an UmengRuntime by resolving a Context and an UmengConfig from two injected providers
 * and passing both to AnalyticsModule.INSTANCE. Both providers are read on each get(), and the
 * result feeds the AnalyticsInitializer and SmartLinkClient factories, which take an UmengRuntime
 * provider. A null runtime from the module throws NullPointerException.
 */
package com.brivirio.billiard.di;

import android.content.Context;

import com.brivirio.billiard.core.analytics.UmengConfig;
import com.brivirio.billiard.core.analytics.UmengRuntime;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AnalyticsModule_ProvideUmengRuntimeFactory implements Factory<UmengRuntime> {
  private final Provider<Context> contextProvider;

  private final Provider<UmengConfig> configProvider;

  private AnalyticsModule_ProvideUmengRuntimeFactory(Provider<Context> contextProvider,
      Provider<UmengConfig> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public UmengRuntime get() {
    // Java evaluates arguments left to right, so the context is obtained before the config; if the
    // context provider throws, the config provider is never called.
    return provideUmengRuntime(contextProvider.get(), configProvider.get());
  }

  public static AnalyticsModule_ProvideUmengRuntimeFactory create(
      Provider<Context> contextProvider, Provider<UmengConfig> configProvider) {
    return new AnalyticsModule_ProvideUmengRuntimeFactory(contextProvider, configProvider);
  }

  /**
   * Holds no reference to either argument after the call, so any lifetime of the context beyond
   * this call is up to the module.
   */
  public static UmengRuntime provideUmengRuntime(Context context, UmengConfig config) {
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideUmengRuntime(context, config));
  }
}
