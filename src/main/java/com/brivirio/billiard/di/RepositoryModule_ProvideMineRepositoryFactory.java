/*
 * Supplies the MineRepository from RepositoryModule.INSTANCE, with no inputs and a
 * NullPointerException if the module returns null.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.data.repository.MineRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideMineRepositoryFactory implements Factory<MineRepository> {
  @Override
  public MineRepository get() {
    // No caching happens here; every get() asks the module again, so reuse depends on the module's
    // own provide method.
    return provideMineRepository();
  }

  public static RepositoryModule_ProvideMineRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MineRepository provideMineRepository() {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideMineRepository());
  }

  private static final class InstanceHolder {
    static final RepositoryModule_ProvideMineRepositoryFactory INSTANCE = new RepositoryModule_ProvideMineRepositoryFactory();
  }
}
