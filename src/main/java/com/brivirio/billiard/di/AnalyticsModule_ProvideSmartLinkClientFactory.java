/*
 * Supplies a SmartLinkClient built by AnalyticsModule.INSTANCE from an UmengRuntime that the
 * injected provider yields at get() time. The result is null-checked by checkNotNullFromProvides,
 * which throws NullPointerException rather than letting a null client reach callers.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.analytics.SmartLinkClient;
import com.brivirio.billiard.core.analytics.UmengRuntime;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AnalyticsModule_ProvideSmartLinkClientFactory implements Factory<SmartLinkClient> {
  private final Provider<UmengRuntime> runtimeProvider;

  private AnalyticsModule_ProvideSmartLinkClientFactory(Provider<UmengRuntime> runtimeProvider) {
    this.runtimeProvider = runtimeProvider;
  }

  @Override
  public SmartLinkClient get() {
    // The runtime is fetched first, so any failure while providing it surfaces here before the
    // module method runs.
    return provideSmartLinkClient(runtimeProvider.get());
  }

  public static AnalyticsModule_ProvideSmartLinkClientFactory create(
      Provider<UmengRuntime> runtimeProvider) {
    return new AnalyticsModule_ProvideSmartLinkClientFactory(runtimeProvider);
  }

  public static SmartLinkClient provideSmartLinkClient(UmengRuntime runtime) {
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideSmartLinkClient(runtime));
  }
}
