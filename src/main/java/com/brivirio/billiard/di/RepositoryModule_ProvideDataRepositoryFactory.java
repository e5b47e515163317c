/*
 * Hands out the DataRepository that RepositoryModule.INSTANCE provides, with no inputs and a null
 * check that throws NullPointerException.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.data.repository.DataRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideDataRepositoryFactory implements Factory<DataRepository> {
  @Override
  public DataRepository get() {
    return provideDataRepository();
  }

  public static RepositoryModule_ProvideDataRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Static entry point usable without a factory object; get() simply delegates here, so both paths
   * behave the same.
   */
  public static DataRepository provideDataRepository() {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideDataRepository());
  }

  private static final class InstanceHolder {
    static final RepositoryModule_ProvideDataRepositoryFactory INSTANCE = new RepositoryModule_ProvideDataRepositoryFactory();
  }
}
