/*
 * Builds InAppPushActivityOverlay objects for Dagger. The private constructor only stores the view
 * model and PageManager providers, so create() is the only way to get a factory. Each get() asks
 * both providers for an instance and passes them, view model first, to newInstance(). That returns
 * a new overlay on every call, and this class keeps none.
 */
package com.brivirio.billiard.ui;

import com.brivirio.billiard.core.navigation.PageManager;
import com.brivirio.billiard.ui.vm.InAppPushViewModel;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InAppPushActivityOverlay_Factory implements Factory<InAppPushActivityOverlay> {
  private final Provider<InAppPushViewModel> viewModelProvider;

  private final Provider<PageManager> pageManagerProvider;

  private InAppPushActivityOverlay_Factory(Provider<InAppPushViewModel> viewModelProvider,
      Provider<PageManager> pageManagerProvider) {
    this.viewModelProvider = viewModelProvider;
    this.pageManagerProvider = pageManagerProvider;
  }

  @Override
  public InAppPushActivityOverlay get() {
    return newInstance(viewModelProvider.get(), pageManagerProvider.get());
  }

  public static InAppPushActivityOverlay_Factory create(
      Provider<InAppPushViewModel> viewModelProvider,
      Provider<PageManager> pageManagerProvider) {
    return new InAppPushActivityOverlay_Factory(viewModelProvider, pageManagerProvider);
  }

  public static InAppPushActivityOverlay newInstance(InAppPushViewModel viewModel,
      PageManager pageManager) {
    return new InAppPushActivityOverlay(viewModel, pageManager);
  }
}
