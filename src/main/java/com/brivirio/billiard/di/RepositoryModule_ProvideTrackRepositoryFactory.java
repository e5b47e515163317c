/*
 * Returns the TrackRepository made by RepositoryModule.INSTANCE, with no inputs and a
 * NullPointerException if the module yields null.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.data.repository.TrackRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideTrackRepositoryFactory implements Factory<TrackRepository> {
  @Override
  public TrackRepository get() {
    return provideTrackRepository();
  }

  public static RepositoryModule_ProvideTrackRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Static route for callers that need the repository without a factory object; get() calls this
   * same method.
   */
  public static TrackRepository provideTrackRepository() {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideTrackRepository());
  }

  private static final class InstanceHolder {
    static final RepositoryModule_ProvideTrackRepositoryFactory INSTANCE = new RepositoryModule_ProvideTrackRepositoryFactory();
  }
}
