/*
 * Builds TencentImInitializer objects for Dagger. The constructor is private, so create() is the
 * only way to get a factory, and the factory only stores the two providers. Each get() pulls a
 * Context and an AppEnvironmentManager from them and passes both to newInstance(). A new
 * initializer is built on every call, and this class keeps none.
 */
package com.brivirio.billiard.startup;

import android.content.Context;

import com.brivirio.billiard.environment.AppEnvironmentManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class TencentImInitializer_Factory implements Factory<TencentImInitializer> {
  private final Provider<Context> contextProvider;

  private final Provider<AppEnvironmentManager> environmentManagerProvider;

  private TencentImInitializer_Factory(Provider<Context> contextProvider,
      Provider<AppEnvironmentManager> environmentManagerProvider) {
    this.contextProvider = contextProvider;
    this.environmentManagerProvider = environmentManagerProvider;
  }

  @Override
  public TencentImInitializer get() {
    return newInstance(contextProvider.get(), environmentManagerProvider.get());
  }

  public static TencentImInitializer_Factory create(Provider<Context> contextProvider,
      Provider<AppEnvironmentManager> environmentManagerProvider) {
    return new TencentImInitializer_Factory(contextProvider, environmentManagerProvider);
  }

  public static TencentImInitializer newInstance(Context context,
      AppEnvironmentManager environmentManager) {
    return new TencentImInitializer(context, environmentManager);
  }
}
