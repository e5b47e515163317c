/*
 * Supplies an UmengUserProfileSync from a Context and an UmengRuntime. get resolves both providers
 * on each call and passes them to AnalyticsModule.INSTANCE.provideUmengUserProfileSync.
 */
package com.brivirio.billiard.di;

import android.content.Context;

import com.brivirio.billiard.core.analytics.UmengRuntime;
import com.brivirio.billiard.core.analytics.UmengUserProfileSync;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AnalyticsModule_ProvideUmengUserProfileSyncFactory implements Factory<UmengUserProfileSync> {
  private final Provider<Context> contextProvider;

  private final Provider<UmengRuntime> runtimeProvider;

  private AnalyticsModule_ProvideUmengUserProfileSyncFactory(Provider<Context> contextProvider,
      Provider<UmengRuntime> runtimeProvider) {
    this.contextProvider = contextProvider;
    this.runtimeProvider = runtimeProvider;
  }

  @Override
  public UmengUserProfileSync get() {
    return provideUmengUserProfileSync(contextProvider.get(), runtimeProvider.get());
  }

  /**
   * Stores the two providers without calling them. The private constructor makes this the only
   * entry point.
   */
  public static AnalyticsModule_ProvideUmengUserProfileSyncFactory create(
      Provider<Context> contextProvider, Provider<UmengRuntime> runtimeProvider) {
    return new AnalyticsModule_ProvideUmengUserProfileSyncFactory(contextProvider, runtimeProvider);
  }

  public static UmengUserProfileSync provideUmengUserProfileSync(Context context,
      UmengRuntime runtime) {
    // checkNotNullFromProvides throws on a null module result, which also covers direct calls to
    // this static method that bypass get.
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideUmengUserProfileSync(context, runtime));
  }
}
