package com.brivirio.billiard.ui.vm;

import android.content.Context;

import com.brivirio.billiard.core.data.repository.ConfigRepository;
import com.brivirio.billiard.core.data.repository.OnboardingStore;
import com.brivirio.billiard.core.data.repository.WeakUpdatePromptStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Each get() yields a new ClientConfigViewModel built from whatever instances the four providers
 * return; no view model is kept here.
 */
public final class ClientConfigViewModel_Factory implements Factory<ClientConfigViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ConfigRepository> repositoryProvider;

  private final Provider<OnboardingStore> onboardingStoreProvider;

  private final Provider<WeakUpdatePromptStore> weakUpdatePromptStoreProvider;

  private ClientConfigViewModel_Factory(Provider<Context> contextProvider,
      Provider<ConfigRepository> repositoryProvider,
      Provider<OnboardingStore> onboardingStoreProvider,
      Provider<WeakUpdatePromptStore> weakUpdatePromptStoreProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.onboardingStoreProvider = onboardingStoreProvider;
    this.weakUpdatePromptStoreProvider = weakUpdatePromptStoreProvider;
  }

  @Override
  public ClientConfigViewModel get() {
    // Argument order must match the constructor: context, repository, onboarding store, then weak
    // update prompt store.
    return newInstance(contextProvider.get(), repositoryProvider.get(), onboardingStoreProvider.get(), weakUpdatePromptStoreProvider.get());
  }

  public static ClientConfigViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ConfigRepository> repositoryProvider,
      Provider<OnboardingStore> onboardingStoreProvider,
      Provider<WeakUpdatePromptStore> weakUpdatePromptStoreProvider) {
    return new ClientConfigViewModel_Factory(contextProvider, repositoryProvider, onboardingStoreProvider, weakUpdatePromptStoreProvider);
  }

  /**
   * Static path for callers that already hold all four dependencies; the providers are bypassed.
   */
  public static ClientConfigViewModel newInstance(Context context, ConfigRepository repository,
      OnboardingStore onboardingStore, WeakUpdatePromptStore weakUpdatePromptStore) {
    return new ClientConfigViewModel(context, repository, onboardingStore, weakUpdatePromptStore);
  }
}
