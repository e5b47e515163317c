/*
 * Assembles MatchDetailViewModel from six dependencies: the match, chat room, data and config
 * repositories, plus the admission checker and store types that MatchDetailAdmissionViewModel also
 * takes. A factory is made only through create(), which stores the six providers. get() then
 * resolves each provider and passes the results to newInstance, the only caller of the
 * constructor. The providers are kept rather than resolved up front, so every get() asks them
 * again.
 */
package com.brivirio.billiard.feature.match.ui.vm;

import com.brivirio.billiard.core.data.repository.ChatRoomRepository;
import com.brivirio.billiard.core.data.repository.ConfigRepository;
import com.brivirio.billiard.core.data.repository.DataRepository;
import com.brivirio.billiard.core.data.repository.MatchRepository;
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionChecker;
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MatchDetailViewModel_Factory implements Factory<MatchDetailViewModel> {
  private final Provider<MatchRepository> repositoryProvider;

  private final Provider<ChatRoomRepository> chatRoomRepositoryProvider;

  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  private final Provider<MatchDetailAdmissionChecker> admissionCheckerProvider;

  private final Provider<MatchDetailAdmissionStore> admissionStoreProvider;

  private MatchDetailViewModel_Factory(Provider<MatchRepository> repositoryProvider,
      Provider<ChatRoomRepository> chatRoomRepositoryProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<MatchDetailAdmissionChecker> admissionCheckerProvider,
      Provider<MatchDetailAdmissionStore> admissionStoreProvider) {
    this.repositoryProvider = repositoryProvider;
    this.chatRoomRepositoryProvider = chatRoomRepositoryProvider;
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.configRepositoryProvider = configRepositoryProvider;
    this.admissionCheckerProvider = admissionCheckerProvider;
    this.admissionStoreProvider = admissionStoreProvider;
  }

  @Override
  public MatchDetailViewModel get() {
    // Arguments go in the constructor's parameter order. Because the six types are distinct,
    // swapping two of them would not compile. Any change to the constructor's parameter list must
    // still be mirrored here, in create() and in newInstance.
    return newInstance(repositoryProvider.get(), chatRoomRepositoryProvider.get(), dataRepositoryProvider.get(), configRepositoryProvider.get(), admissionCheckerProvider.get(), admissionStoreProvider.get());
  }

  /**
   * Takes one provider per dependency, in the same order as the constructor.
   */
  public static MatchDetailViewModel_Factory create(Provider<MatchRepository> repositoryProvider,
      Provider<ChatRoomRepository> chatRoomRepositoryProvider,
      Provider<DataRepository> dataRepositoryProvider,
      Provider<ConfigRepository> configRepositoryProvider,
      Provider<MatchDetailAdmissionChecker> admissionCheckerProvider,
      Provider<MatchDetailAdmissionStore> admissionStoreProvider) {
    return new MatchDetailViewModel_Factory(repositoryProvider, chatRoomRepositoryProvider, dataRepositoryProvider, configRepositoryProvider, admissionCheckerProvider, admissionStoreProvider);
  }

  /**
   * Can be called directly with dependencies that are already built, which bypasses the providers;
   * each call yields a new ViewModel.
   */
  public static MatchDetailViewModel newInstance(MatchRepository repository,
      ChatRoomRepository chatRoomRepository, DataRepository dataRepository,
      ConfigRepository configRepository, MatchDetailAdmissionChecker admissionChecker,
      MatchDetailAdmissionStore admissionStore) {
    return new MatchDetailViewModel(repository, chatRoomRepository, dataRepository, configRepository, admissionChecker, admissionStore);
  }
}
