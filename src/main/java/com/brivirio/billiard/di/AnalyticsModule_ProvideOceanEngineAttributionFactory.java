/*
 * Supplies an OceanEngineAttribution by resolving a Context and an OceanEngineAttributionConfig
 * from their providers and passing both to AnalyticsModule.INSTANCE.provideOceanEngineAttribution.
 */
package com.brivirio.billiard.di;

import android.content.Context;

import com.brivirio.billiard.core.analytics.OceanEngineAttribution;
import com.brivirio.billiard.core.analytics.OceanEngineAttributionConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AnalyticsModule_ProvideOceanEngineAttributionFactory implements Factory<OceanEngineAttribution> {
  private final Provider<Context> contextProvider;

  private final Provider<OceanEngineAttributionConfig> configProvider;

  private AnalyticsModule_ProvideOceanEngineAttributionFactory(Provider<Context> contextProvider,
      Provider<OceanEngineAttributionConfig> configProvider) {
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
  }

  @Override
  public OceanEngineAttribution get() {
    return provideOceanEngineAttribution(contextProvider.get(), configProvider.get());
  }

  /**
   * The constructor is private, so this is the only way to build the factory. The providers are
   * stored, not called, so no dependency is resolved until get.
   */
  public static AnalyticsModule_ProvideOceanEngineAttributionFactory create(
      Provider<Context> contextProvider, Provider<OceanEngineAttributionConfig> configProvider) {
    return new AnalyticsModule_ProvideOceanEngineAttributionFactory(contextProvider, configProvider);
  }

  public static OceanEngineAttribution provideOceanEngineAttribution(Context context,
      OceanEngineAttributionConfig config) {
    // checkNotNullFromProvides throws if the module hands back null, so callers of get or of this
    // static method never see null.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideOceanEngineAttribution(context, config));
  }
}
