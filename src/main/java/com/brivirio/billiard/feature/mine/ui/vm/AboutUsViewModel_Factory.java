/*
 * Creates AboutUsViewModel from a MineRepository and a ConfigRepository: create wraps the two
 * providers, and each get resolves both and forwards them to newInstance, which calls the
 * constructor.
 */
package com.brivirio.billiard.feature.mine.ui.vm;

import com.brivirio.billiard.core.data.repository.ConfigRepository;
import com.brivirio.billiard.core.data.repository.MineRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AboutUsViewModel_Factory implements Factory<AboutUsViewModel> {
  private final Provider<MineRepository> repositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private AboutUsViewModel_Factory(Provider<MineRepository> repositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
  }

  @Override
  public AboutUsViewModel get() {
    // Both providers are resolved on every call, in constructor-argument order: the mine
    // repository first, then the config repository.
    return newInstance(repositoryProvider.get(), configRepositoryProvider.get());
  }

  public static AboutUsViewModel_Factory create(Provider<MineRepository> repositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    return new AboutUsViewModel_Factory(repositoryProvider, configRepositoryProvider);
  }

  /**
   * Static path for callers that already hold both repositories and need no providers.
   */
  public static AboutUsViewModel newInstance(MineRepository repository,
      ConfigRepository configRepository) {
    return new AboutUsViewModel(repository, configRepository);
  }
}
