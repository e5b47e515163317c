/*
 * Supplies the PrivacyConsentStore produced by RepositoryModule.INSTANCE, with no inputs and a
 * NullPointerException on a null result.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.data.repository.PrivacyConsentStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvidePrivacyConsentStoreFactory implements Factory<PrivacyConsentStore> {
  @Override
  public PrivacyConsentStore get() {
    // Reaches the module again on each call; whether callers see one store or several depends on
    // the module method.
    return providePrivacyConsentStore();
  }

  public static RepositoryModule_ProvidePrivacyConsentStoreFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PrivacyConsentStore providePrivacyConsentStore() {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.providePrivacyConsentStore());
  }

  private static final class InstanceHolder {
    static final RepositoryModule_ProvidePrivacyConsentStoreFactory INSTANCE = new RepositoryModule_ProvidePrivacyConsentStoreFactory();
  }
}
