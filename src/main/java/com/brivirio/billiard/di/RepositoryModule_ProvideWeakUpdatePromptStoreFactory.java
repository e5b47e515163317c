/*
 * Returns the WeakUpdatePromptStore from RepositoryModule.INSTANCE, needing no inputs and
 * rejecting a null result with NullPointerException via checkNotNullFromProvides.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.core.data.repository.WeakUpdatePromptStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideWeakUpdatePromptStoreFactory implements Factory<WeakUpdatePromptStore> {
  @Override
  public WeakUpdatePromptStore get() {
    // The factory keeps nothing between calls, so each get() asks the module afresh and any
    // sharing of the store is left to it.
    return provideWeakUpdatePromptStore();
  }

  public static RepositoryModule_ProvideWeakUpdatePromptStoreFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WeakUpdatePromptStore provideWeakUpdatePromptStore() {
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideWeakUpdatePromptStore());
  }

  private static final class InstanceHolder {
    static final RepositoryModule_ProvideWeakUpdatePromptStoreFactory INSTANCE = new RepositoryModule_ProvideWeakUpdatePromptStoreFactory();
  }
}
