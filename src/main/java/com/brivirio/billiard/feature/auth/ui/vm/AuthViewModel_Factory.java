/*
 * Creates AuthViewModel instances from five providers: AuthRepository, PrivacyConsentStore,
 * DataRepository, SmsCodeCooldownStore and UmengLoginProfileReporter. create stores the providers,
 * and get resolves all five on each call and passes them to newInstance, which calls the
 * AuthViewModel constructor. The factory holds no state besides its providers, so every get
 * returns a new view model.
 */
package com.brivirio.billiard.feature.auth.ui.vm;

import com.brivirio.billiard.core.analytics.UmengLoginProfileReporter;
import com.brivirio.billiard.core.data.repository.AuthRepository;
import com.brivirio.billiard.core.data.repository.DataRepository;
import com.brivirio.billiard.core.data.repository.PrivacyConsentStore;
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  /**
   * The provider fields are final and set once by the private constructor, so create is the only
   * way to obtain a factory.
   */
  private final Provider<AuthRepository> repositoryProvider;

  private final Provider<PrivacyConsentStore> privacyConsentStoreProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<SmsCodeCooldownStore> smsCodeCooldownStoreProvider;

  private final Provider<UmengLoginProfileReporter> loginProfileReporterProvider;

  private AuthViewModel_Factory(Provider<AuthRepository> repositoryProvider,
      Provider<PrivacyConsentStore> privacyConsentStoreProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<SmsCodeCooldownStore> smsCodeCooldownStoreProvider,
      Provider<UmengLoginProfileReporter> loginProfileReporterProvider) {
    this.repositoryProvider = repositoryProvider;
    this.privacyConsentStoreProvider = privacyConsentStoreProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.smsCodeCooldownStoreProvider = smsCodeCooldownStoreProvider;
    this.loginProfileReporterProvider = loginProfileReporterProvider;
  }

  @Override
  public AuthViewModel get() {
    // Providers are read in constructor parameter order. If one throws, the providers after it are
    // not read and no view model is built.
    return newInstance(repositoryProvider.get(), privacyConsentStoreProvider.get(), dataRepositoryProvider.get(), smsCodeCooldownStoreProvider.get(), loginProfileReporterProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<AuthRepository> repositoryProvider,
      Provider<PrivacyConsentStore> privacyConsentStoreProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<SmsCodeCooldownStore> smsCodeCooldownStoreProvider,
      Provider<UmengLoginProfileReporter> loginProfileReporterProvider) {
    return new AuthViewModel_Factory(repositoryProvider, privacyConsentStoreProvider, dataRepositoryProvider, smsCodeCooldownStoreProvider, loginProfileReporterProvider);
  }

  /**
   * Takes resolved dependencies directly, so a caller can build the view model without any
   * providers.
   */
  public static AuthViewModel newInstance(AuthRepository repository,
      PrivacyConsentStore privacyConsentStore, DataRepository dataRepository,
      SmsCodeCooldownStore smsCodeCooldownStore,
      UmengLoginProfileReporter loginProfileReporter) {
    return new AuthViewModel(repository, privacyConsentStore, dataRepository, smsCodeCooldownStore, loginProfileReporter);
  }
}
