/*
 * Supplies an AnalyticsInitializer by pulling an UmengRuntime from the injected provider and
 * handing it to AnalyticsModule.INSTANCE. The runtime is looked up on each get() call, not when
 * the factory is built, and a null from the module method becomes a NullPointerException via
 * checkNotNullFromProvides.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.analytics.AnalyticsInitializer;
import com.brivirio.billiard.core.analytics.UmengRuntime;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AnalyticsModule_ProvideAnalyticsInitializerFactory implements Factory<AnalyticsInitializer> {
  private final Provider<UmengRuntime> runtimeProvider;

  private AnalyticsModule_ProvideAnalyticsInitializerFactory(Provider<UmengRuntime> runtimeProvider) {
    this.runtimeProvider = runtimeProvider;
  }

  @Override
  public AnalyticsInitializer get() {
    return provideAnalyticsInitializer(runtimeProvider.get());
  }

  public static AnalyticsModule_ProvideAnalyticsInitializerFactory create(
      Provider<UmengRuntime> runtimeProvider) {
    return new AnalyticsModule_ProvideAnalyticsInitializerFactory(runtimeProvider);
  }

  /**
   * Static so a caller that already holds a runtime can skip the provider; nothing is cached, so
   * each call reaches the module again.
   */
  public static AnalyticsInitializer provideAnalyticsInitializer(UmengRuntime runtime) {
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideAnalyticsInitializer(runtime));
  }
}
