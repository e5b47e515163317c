/*
 * Supplies the UmengConfig from AnalyticsModule.INSTANCE with no inputs; its result is what the
 * UmengRuntime factory's config provider asks for.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.analytics.UmengConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsModule_ProvideUmengConfigFactory implements Factory<UmengConfig> {
  @Override
  public UmengConfig get() {
    return provideUmengConfig();
  }

  public static AnalyticsModule_ProvideUmengConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static UmengConfig provideUmengConfig() {
    // Throws NullPointerException if the module returns null, so a missing config fails here
    // instead of inside the runtime.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideUmengConfig());
  }

  private static final class InstanceHolder {
    static final AnalyticsModule_ProvideUmengConfigFactory INSTANCE = new AnalyticsModule_ProvideUmengConfigFactory();
  }
}
