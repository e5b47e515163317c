/*
 * Supplies an UmengLoginProfileReporter built by
 * AnalyticsModule.INSTANCE.provideUmengLoginProfileReporter from a single UmengUserProfileSync
 * dependency.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.analytics.UmengLoginProfileReporter;
import com.brivirio.billiard.core.analytics.UmengUserProfileSync;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AnalyticsModule_ProvideUmengLoginProfileReporterFactory implements Factory<UmengLoginProfileReporter> {
  private final Provider<UmengUserProfileSync> syncProvider;

  private AnalyticsModule_ProvideUmengLoginProfileReporterFactory(
      Provider<UmengUserProfileSync> syncProvider) {
    this.syncProvider = syncProvider;
  }

  /**
   * The sync object is requested from its provider on every call, so whether the same instance is
   * reused depends on that provider.
   */
  @Override
  public UmengLoginProfileReporter get() {
    return provideUmengLoginProfileReporter(syncProvider.get());
  }

  public static AnalyticsModule_ProvideUmengLoginProfileReporterFactory create(
      Provider<UmengUserProfileSync> syncProvider) {
    return new AnalyticsModule_ProvideUmengLoginProfileReporterFactory(syncProvider);
  }

  public static UmengLoginProfileReporter provideUmengLoginProfileReporter(
      UmengUserProfileSync sync) {
    // A null from the module method makes checkNotNullFromProvides throw.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideUmengLoginProfileReporter(sync));
  }
}
