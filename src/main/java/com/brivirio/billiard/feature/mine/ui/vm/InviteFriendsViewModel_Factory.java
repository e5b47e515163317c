/*
 * Creates InviteFriendsViewModel from a ConfigRepository: create wraps the provider, and get
 * resolves it on each call and passes it to newInstance, which calls the constructor.
 */
package com.brivirio.billiard.feature.mine.ui.vm;

import com.brivirio.billiard.core.data.repository.ConfigRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InviteFriendsViewModel_Factory implements Factory<InviteFriendsViewModel> {
  private final Provider<ConfigRepository> configRepositoryProvider;

  private InviteFriendsViewModel_Factory(Provider<ConfigRepository> configRepositoryProvider) {
    this.configRepositoryProvider = configRepositoryProvider;
  }

  @Override
  public InviteFriendsViewModel get() {
    return newInstance(configRepositoryProvider.get());
  }

  public static InviteFriendsViewModel_Factory create(
      Provider<ConfigRepository> configRepositoryProvider) {
    return new InviteFriendsViewModel_Factory(configRepositoryProvider);
  }

  /**
   * Static path for callers that already hold the repository and need no provider.
   */
  public static InviteFriendsViewModel newInstance(ConfigRepository configRepository) {
    return new InviteFriendsViewModel(configRepository);
  }
}
