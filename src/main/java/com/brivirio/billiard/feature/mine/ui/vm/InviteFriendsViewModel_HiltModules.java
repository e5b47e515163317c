package com.brivirio.billiard.feature.mine.ui.vm;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InviteFriendsViewModel_HiltModules {
  private InviteFriendsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to the ViewModel map, keyed lazily by class name.
     */
    @Binds
    @IntoMap
    @LazyClassKey(InviteFriendsViewModel.class)
    public abstract ViewModel binds(InviteFriendsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marks the class as a known key. The value is always true and carries nothing else.
     */
    @Provides
    @IntoMap
    @LazyClassKey(InviteFriendsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
