/*
 * Supplies AppEnvironmentManager for Dagger: get resolves a Context from the stored provider and
 * passes it to newInstance, which calls the constructor.
 */
package com.brivirio.billiard.environment;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppEnvironmentManager_Factory implements Factory<AppEnvironmentManager> {
  private final Provider<Context> contextProvider;

  private AppEnvironmentManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppEnvironmentManager get() {
    // Every call builds a new manager and reads the provider again.
    return newInstance(contextProvider.get());
  }

  public static AppEnvironmentManager_Factory create(Provider<Context> contextProvider) {
    return new AppEnvironmentManager_Factory(contextProvider);
  }

  public static AppEnvironmentManager newInstance(Context context) {
    return new AppEnvironmentManager(context);
  }
}
