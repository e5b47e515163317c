/*
 * Supplies a GdtAttribution from a Context and a GdtAttributionConfig. get resolves both providers
 * on each call and passes them to AnalyticsModule.INSTANCE.provideGdtAttribution.
 */
package com.brivirio.billiard.di;

import android.content.Context;

import com.brivirio.billiard.core.analytics.GdtAttribution;
import com.brivirio.billiard.core.analytics.GdtAttributionConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AnalyticsModule_ProvideGdtAttributionFactory implements Factory<GdtAttribution> {
  private final Provider<Context> contextProvider;

  private final Provider<GdtAttributionConfig> configProvider;

  private AnalyticsModule_ProvideGdtAttributionFactory(Provider<Context> contextProvider,
      Provider<GdtAttributionConfig> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  /**
   * Each call builds a new result from freshly requested arguments, and this class keeps no
   * instance between calls.
   */
  @Override
  public GdtAttribution get() {
    return provideGdtAttribution(contextProvider.get(), configProvider.get());
  }

  public static AnalyticsModule_ProvideGdtAttributionFactory create(
      Provider<Context> contextProvider, Provider<GdtAttributionConfig> configProvider) {
    return new AnalyticsModule_ProvideGdtAttributionFactory(contextProvider, configProvider);
  }

  public static GdtAttribution provideGdtAttribution(Context context,
      GdtAttributionConfig config) {
    // A null from the module method makes checkNotNullFromProvides throw instead of returning
    // null.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideGdtAttribution(context, config));
  }
}
