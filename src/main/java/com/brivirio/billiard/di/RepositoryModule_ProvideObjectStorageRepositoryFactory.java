/*
 * Supplies the ObjectStorageRepository built by RepositoryModule.INSTANCE; no dependencies are
 * needed, and a null from the module fails with NullPointerException.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.data.repository.ObjectStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideObjectStorageRepositoryFactory implements Factory<ObjectStorageRepository> {
  @Override
  public ObjectStorageRepository get() {
    return provideObjectStorageRepository();
  }

  public static RepositoryModule_ProvideObjectStorageRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ObjectStorageRepository provideObjectStorageRepository() {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideObjectStorageRepository());
  }

  /**
   * Lazily created holder: the shared factory exists only once create() first runs, and class
   * initialization guards it across threads.
   */
  private static final class InstanceHolder {
    static final RepositoryModule_ProvideObjectStorageRepositoryFactory INSTANCE = new RepositoryModule_ProvideObjectStorageRepositoryFactory();
  }
}
