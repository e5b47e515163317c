/*
 * Returns the ShareRepository from RepositoryModule.INSTANCE without any inputs, failing with
 * NullPointerException if the module hands back null.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.data.repository.ShareRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideShareRepositoryFactory implements Factory<ShareRepository> {
  @Override
  public ShareRepository get() {
    return provideShareRepository();
  }

  /**
   * One shared factory for all callers, which works because the factory holds no state.
   */
  public static RepositoryModule_ProvideShareRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ShareRepository provideShareRepository() {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideShareRepository());
  }

  private static final class InstanceHolder {
    static final RepositoryModule_ProvideShareRepositoryFactory INSTANCE = new RepositoryModule_ProvideShareRepositoryFactory();
  }
}
