/*
 * Supplies StorageFallbackDebugViewModel objects to Dagger. The factory has no dependencies, so
 * create() returns one instance, built by the nested holder class on first use. Each get() still
 * constructs a new view model through newInstance().
 */
package com.brivirio.billiard.ui.vm;

import dagger.internal.Factory;

public final class StorageFallbackDebugViewModel_Factory implements Factory<StorageFallbackDebugViewModel> {
  @Override
  public StorageFallbackDebugViewModel get() {
    return newInstance();
  }

  public static StorageFallbackDebugViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static StorageFallbackDebugViewModel newInstance() {
    return new StorageFallbackDebugViewModel();
  }

  private static final class InstanceHolder {
    static final StorageFallbackDebugViewModel_Factory INSTANCE = new StorageFallbackDebugViewModel_Factory();
  }
}
