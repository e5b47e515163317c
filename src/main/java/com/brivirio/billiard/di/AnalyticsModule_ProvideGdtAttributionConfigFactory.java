/*
 * Supplies the GdtAttributionConfig from AnalyticsModule.INSTANCE.provideGdtAttributionConfig,
 * which takes no dependencies.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.analytics.GdtAttributionConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsModule_ProvideGdtAttributionConfigFactory implements Factory<GdtAttributionConfig> {
  @Override
  public GdtAttributionConfig get() {
    return provideGdtAttributionConfig();
  }

  public static AnalyticsModule_ProvideGdtAttributionConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GdtAttributionConfig provideGdtAttributionConfig() {
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideGdtAttributionConfig());
  }

  /**
   * The factory holds no state, so create hands out one shared instance. That instance is built
   * when this holder class is first initialized, on the first create call.
   */
  private static final class InstanceHolder {
    static final AnalyticsModule_ProvideGdtAttributionConfigFactory INSTANCE = new AnalyticsModule_ProvideGdtAttributionConfigFactory();
  }
}
