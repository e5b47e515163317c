/*
 * Registers ClientConfigViewModel with Hilt through two Dagger modules. BindsModule, installed in
 * ViewModelComponent, puts the view model into the class-keyed map that Hilt looks view models up
 * in. KeyModule, installed in ActivityRetainedComponent, adds the same class key to the key set.
 */
package com.brivirio.billiard.ui.vm;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ClientConfigViewModel_HiltModules {
  private ClientConfigViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ClientConfigViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(ClientConfigViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ClientConfigViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // The map value is a fixed true; only the class key matters for the key set.
      return true;
    }
  }
}
