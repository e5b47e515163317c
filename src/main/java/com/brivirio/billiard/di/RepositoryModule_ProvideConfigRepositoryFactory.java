/*
 * Returns the ConfigRepository produced by RepositoryModule.INSTANCE; with no dependencies, one
 * stateless factory instance serves every caller.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.data.repository.ConfigRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideConfigRepositoryFactory implements Factory<ConfigRepository> {
  @Override
  public ConfigRepository get() {
    return provideConfigRepository();
  }

  public static RepositoryModule_ProvideConfigRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ConfigRepository provideConfigRepository() {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideConfigRepository());
  }

  /**
   * Created on the first create() call only, since the JVM initializes this nested class lazily
   * and thread-safely.
   */
  private static final class InstanceHolder {
    static final RepositoryModule_ProvideConfigRepositoryFactory INSTANCE = new RepositoryModule_ProvideConfigRepositoryFactory();
  }
}
