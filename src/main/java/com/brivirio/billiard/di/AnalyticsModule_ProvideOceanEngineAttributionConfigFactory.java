/*
 * Supplies the OceanEngineAttributionConfig from
 * AnalyticsModule.INSTANCE.provideOceanEngineAttributionConfig, which needs no arguments, and
 * rejects a null result through checkNotNullFromProvides.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.analytics.OceanEngineAttributionConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsModule_ProvideOceanEngineAttributionConfigFactory implements Factory<OceanEngineAttributionConfig> {
  @Override
  public OceanEngineAttributionConfig get() {
    return provideOceanEngineAttributionConfig();
  }

  public static AnalyticsModule_ProvideOceanEngineAttributionConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OceanEngineAttributionConfig provideOceanEngineAttributionConfig() {
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideOceanEngineAttributionConfig());
  }

  /**
   * Holds the single stateless factory that create returns. The JVM initializes it on first use,
   * so no locking is needed.
   */
  private static final class InstanceHolder {
    static final AnalyticsModule_ProvideOceanEngineAttributionConfigFactory INSTANCE = new AnalyticsModule_ProvideOceanEngineAttributionConfigFactory();
  }
}
