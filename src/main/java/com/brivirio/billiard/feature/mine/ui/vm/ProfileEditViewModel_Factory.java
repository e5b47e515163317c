/*
 * Builds ProfileEditViewModel from six dependencies: data and auth repositories, an SMS code
 * cooldown store, an object storage repository, a storage file name generator and an avatar image
 * store. create captures one provider for each dependency, and each get resolves all six and
 * forwards them to newInstance, which calls the constructor. The argument order is the same in
 * get, create, newInstance and the constructor, and every position has a distinct type, so a
 * swapped argument fails to compile.
 */
package com.brivirio.billiard.feature.mine.ui.vm;

import com.brivirio.billiard.core.data.repository.AuthRepository;
import com.brivirio.billiard.core.data.repository.DataRepository;
import com.brivirio.billiard.core.data.repository.ObjectStorageFileNameGenerator;
import com.brivirio.billiard.core.data.repository.ObjectStorageRepository;
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownStore;
import com.brivirio.billiard.feature.mine.avatar.AvatarImageStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ProfileEditViewModel_Factory implements Factory<ProfileEditViewModel> {
  /**
   * Each field holds one provider that is set once in the constructor; providers are resolved only
   * when get runs.
   */
  private final Provider<DataRepository> dataRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SmsCodeCooldownStore> smsCodeCooldownStoreProvider;

  private final Provider<ObjectStorageRepository> objectStorageRepositoryProvider;

  private final Provider<ObjectStorageFileNameGenerator> fileNameGeneratorProvider;

  private final Provider<AvatarImageStore> avatarImageStoreProvider;

  /**
   * The constructor is private, so instances come only through create, which receives the six
   * providers.
   */
  private ProfileEditViewModel_Factory(Provider<DataRepository> dataRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SmsCodeCooldownStore> smsCodeCooldownStoreProvider,
      Provider<ObjectStorageRepository> objectStorageRepositoryProvider,
      Provider<ObjectStorageFileNameGenerator> fileNameGeneratorProvider,
      Provider<AvatarImageStore> avatarImageStoreProvider) {
    this.dataRepositoryProvider = dataRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.smsCodeCooldownStoreProvider = smsCodeCooldownStoreProvider;
    this.objectStorageRepositoryProvider = objectStorageRepositoryProvider;
    this.fileNameGeneratorProvider = fileNameGeneratorProvider;
    this.avatarImageStoreProvider = avatarImageStoreProvider;
  }

  @Override
  public ProfileEditViewModel get() {
    // All six providers are resolved on every call, in the constructor's parameter order; if any
    // provider throws, no view model is built.
    return newInstance(dataRepositoryProvider.get(), authRepositoryProvider.get(), smsCodeCooldownStoreProvider.get(), objectStorageRepositoryProvider.get(), fileNameGeneratorProvider.get(), avatarImageStoreProvider.get());
  }

  public static ProfileEditViewModel_Factory create(
      Provider<DataRepository> dataRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SmsCodeCooldownStore> smsCodeCooldownStoreProvider,
      Provider<ObjectStorageRepository> objectStorageRepositoryProvider,
      Provider<ObjectStorageFileNameGenerator> fileNameGeneratorProvider,
      Provider<AvatarImageStore> avatarImageStoreProvider) {
    return new ProfileEditViewModel_Factory(dataRepositoryProvider, authRepositoryProvider, smsCodeCooldownStoreProvider, objectStorageRepositoryProvider, fileNameGeneratorProvider, avatarImageStoreProvider);
  }

  /**
   * Static path for callers that already hold the six objects; it adds no checks, so a null
   * argument passes straight to the constructor.
   */
  public static ProfileEditViewModel newInstance(DataRepository dataRepository,
      AuthRepository authRepository, SmsCodeCooldownStore smsCodeCooldownStore,
      ObjectStorageRepository objectStorageRepository,
      ObjectStorageFileNameGenerator fileNameGenerator, AvatarImageStore avatarImageStore) {
    return new ProfileEditViewModel(dataRepository, authRepository, smsCodeCooldownStore, objectStorageRepository, fileNameGenerator, avatarImageStore);
  }
}
