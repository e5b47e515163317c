/*
 * Builds AndroidAvatarImageStore objects for the dependency graph by taking a Context from the
 * held provider each time get is called and passing it to the constructor.
 */
package com.brivirio.billiard.feature.mine.avatar;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AndroidAvatarImageStore_Factory implements Factory<AndroidAvatarImageStore> {
  private final Provider<Context> contextProvider;

  private AndroidAvatarImageStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AndroidAvatarImageStore get() {
    // The Context is fetched on every call and newInstance always calls the constructor, so each
    // get returns a new store.
    return newInstance(contextProvider.get());
  }

  public static AndroidAvatarImageStore_Factory create(Provider<Context> contextProvider) {
    return new AndroidAvatarImageStore_Factory(contextProvider);
  }

  public static AndroidAvatarImageStore newInstance(Context context) {
    return new AndroidAvatarImageStore(context);
  }
}
