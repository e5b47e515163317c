package com.brivirio.billiard.ui.vm;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ClientConfigViewModel_HiltModules {
  private ClientConfigViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Registers ClientConfigViewModel in the ViewModel map, keyed by its class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(ClientConfigViewModel.class)
    public abstract ViewModel binds(ClientConfigViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Same class key in a boolean map; the value is always true, so only presence carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(ClientConfigViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
