/*
 * Returns the ChatRoomRepository made by RepositoryModule.INSTANCE, taking no inputs and raising
 * NullPointerException through checkNotNullFromProvides if the module yields null.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.data.repository.ChatRoomRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideChatRoomRepositoryFactory implements Factory<ChatRoomRepository> {
  @Override
  public ChatRoomRepository get() {
    // Calls the module anew on each get(); this factory stores no repository, so any reuse depends
    // on what the module returns.
    return provideChatRoomRepository();
  }

  public static RepositoryModule_ProvideChatRoomRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ChatRoomRepository provideChatRoomRepository() {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideChatRoomRepository());
  }

  private static final class InstanceHolder {
    static final RepositoryModule_ProvideChatRoomRepositoryFactory INSTANCE = new RepositoryModule_ProvideChatRoomRepositoryFactory();
  }
}
