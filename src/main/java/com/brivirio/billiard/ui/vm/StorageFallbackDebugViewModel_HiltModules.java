package com.brivirio.billiard.ui.vm;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StorageFallbackDebugViewModel_HiltModules {
  private StorageFallbackDebugViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Registers StorageFallbackDebugViewModel in the ViewModel map, keyed by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(StorageFallbackDebugViewModel.class)
    public abstract ViewModel binds(StorageFallbackDebugViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Same class key in a boolean map; the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(StorageFallbackDebugViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
