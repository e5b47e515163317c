/*
 * Fills the avatarImageStore field of an existing MineSubActivity: injectMembers asks the held
 * provider for a store and hands it to the static setter, which other code may also call directly.
 */
package com.brivirio.billiard.feature.mine.ui.activity;

import com.brivirio.billiard.feature.mine.avatar.AvatarImageStore;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MineSubActivity_MembersInjector implements MembersInjector<MineSubActivity> {
  private final Provider<AvatarImageStore> avatarImageStoreProvider;

  private MineSubActivity_MembersInjector(Provider<AvatarImageStore> avatarImageStoreProvider) {
    this.avatarImageStoreProvider = avatarImageStoreProvider;
  }

  @Override
  public void injectMembers(MineSubActivity instance) {
    injectAvatarImageStore(instance, avatarImageStoreProvider.get());
  }

  public static MembersInjector<MineSubActivity> create(
      Provider<AvatarImageStore> avatarImageStoreProvider) {
    return new MineSubActivity_MembersInjector(avatarImageStoreProvider);
  }

  public static void injectAvatarImageStore(MineSubActivity instance,
      AvatarImageStore avatarImageStore) {
    // The field is written directly, so it must be visible within this package; any earlier value
    // is overwritten.
    instance.avatarImageStore = avatarImageStore;
  }
}
