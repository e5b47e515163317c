/*
 * Returns the SmsCodeCooldownStore made by RepositoryModule.INSTANCE; no inputs are needed, and a
 * null from the module throws NullPointerException.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.data.repository.SmsCodeCooldownStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideSmsCodeCooldownStoreFactory implements Factory<SmsCodeCooldownStore> {
  @Override
  public SmsCodeCooldownStore get() {
    return provideSmsCodeCooldownStore();
  }

  public static RepositoryModule_ProvideSmsCodeCooldownStoreFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SmsCodeCooldownStore provideSmsCodeCooldownStore() {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideSmsCodeCooldownStore());
  }

  /**
   * The factory object is built only when create() first loads this class, and JVM class
   * initialization makes that thread-safe.
   */
  private static final class InstanceHolder {
    static final RepositoryModule_ProvideSmsCodeCooldownStoreFactory INSTANCE = new RepositoryModule_ProvideSmsCodeCooldownStoreFactory();
  }
}
