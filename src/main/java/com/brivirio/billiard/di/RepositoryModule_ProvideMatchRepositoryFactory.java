/*
 * Hands out the MatchRepository that RepositoryModule.INSTANCE provides, taking no inputs and
 * rejecting a null result with NullPointerException.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.data.repository.MatchRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideMatchRepositoryFactory implements Factory<MatchRepository> {
  @Override
  public MatchRepository get() {
    return provideMatchRepository();
  }

  /**
   * Always returns the same shared factory, which is harmless because the factory keeps no fields.
   */
  public static RepositoryModule_ProvideMatchRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MatchRepository provideMatchRepository() {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideMatchRepository());
  }

  private static final class InstanceHolder {
    static final RepositoryModule_ProvideMatchRepositoryFactory INSTANCE = new RepositoryModule_ProvideMatchRepositoryFactory();
  }
}
