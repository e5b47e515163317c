/*
 * Supplies the OnboardingStore from RepositoryModule.INSTANCE with no inputs, throwing
 * NullPointerException if the module produces null.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.data.repository.OnboardingStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideOnboardingStoreFactory implements Factory<OnboardingStore> {
  @Override
  public OnboardingStore get() {
    return provideOnboardingStore();
  }

  public static RepositoryModule_ProvideOnboardingStoreFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * get() and this static method share one path, so a change to the null check applies to both.
   */
  public static OnboardingStore provideOnboardingStore() {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideOnboardingStore());
  }

  private static final class InstanceHolder {
    static final RepositoryModule_ProvideOnboardingStoreFactory INSTANCE = new RepositoryModule_ProvideOnboardingStoreFactory();
  }
}
