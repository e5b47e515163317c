/*
 * Serves StorageFallbackDebugViewModel's key-set entry to Dagger. create() returns a single shared
 * instance, which the holder class builds on first use. get() boxes KeyModule.provide(), which
 * always returns true, so the factory holds no state of its own.
 */
package com.brivirio.billiard.ui.vm;

import dagger.internal.Factory;

public final class StorageFallbackDebugViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StorageFallbackDebugViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StorageFallbackDebugViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final StorageFallbackDebugViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StorageFallbackDebugViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
