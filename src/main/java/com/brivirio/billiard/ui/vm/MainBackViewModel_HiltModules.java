/*
 * Registers MainBackViewModel with Hilt through two Dagger modules. BindsModule, in
 * ViewModelComponent, maps the view model's class to its instance so Hilt can create it on
 * request. KeyModule, in ActivityRetainedComponent, adds that class to the key set of known view
 * models.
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

public final class MainBackViewModel_HiltModules {
  private MainBackViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MainBackViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(MainBackViewModel vm);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MainBackViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      // Constant marker value; the key set uses the class key, not this boolean.
      return true;
    }
  }
}
