/*
 * Builds AuthSdkCoordinator objects for Dagger from two providers, an application Context and a
 * PrivacyConsentStore. create wraps the providers once; each get resolves both and passes them to
 * newInstance, which calls the constructor.
 */
package com.brivirio.billiard.feature.auth.sdk;

import android.content.Context;

import com.brivirio.billiard.core.data.repository.PrivacyConsentStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthSdkCoordinator_Factory implements Factory<AuthSdkCoordinator> {
  private final Provider<Context> appContextProvider;

  private final Provider<PrivacyConsentStore> privacyConsentStoreProvider;

  private AuthSdkCoordinator_Factory(Provider<Context> appContextProvider,
      Provider<PrivacyConsentStore> privacyConsentStoreProvider) {
    this.appContextProvider = appContextProvider;
    this.privacyConsentStoreProvider = privacyConsentStoreProvider;
  }

  @Override
  public AuthSdkCoordinator get() {
    // Arguments are resolved in constructor order, context first. Every call yields a new
    // coordinator even when the providers return shared instances. If either provider throws, no
    // coordinator is built.
    return newInstance(appContextProvider.get(), privacyConsentStoreProvider.get());
  }

  public static AuthSdkCoordinator_Factory create(Provider<Context> appContextProvider,
      Provider<PrivacyConsentStore> privacyConsentStoreProvider) {
    return new AuthSdkCoordinator_Factory(appContextProvider, privacyConsentStoreProvider);
  }

  /**
   * Can be called directly with already-resolved dependencies, bypassing the providers.
   */
  public static AuthSdkCoordinator newInstance(Context appContext,
      PrivacyConsentStore privacyConsentStore) {
    return new AuthSdkCoordinator(appContext, privacyConsentStore);
  }
}
