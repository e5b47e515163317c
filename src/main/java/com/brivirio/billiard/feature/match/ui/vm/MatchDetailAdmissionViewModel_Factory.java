/*
 * Builds MatchDetailAdmissionViewModel instances for Dagger by pulling a checker and a store from
 * two providers kept since construction. The constructor is private, so other code gets a factory
 * only through create() and then calls get() once per ViewModel. newInstance is the only place the
 * ViewModel constructor is called.
 */
package com.brivirio.billiard.feature.match.ui.vm;

import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionChecker;
import com.brivirio.billiard.feature.match.domain.MatchDetailAdmissionStore;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class MatchDetailAdmissionViewModel_Factory implements Factory<MatchDetailAdmissionViewModel> {
  private final Provider<MatchDetailAdmissionChecker> checkerProvider;

  private final Provider<MatchDetailAdmissionStore> storeProvider;

  private MatchDetailAdmissionViewModel_Factory(Provider<MatchDetailAdmissionChecker> checkerProvider,
      Provider<MatchDetailAdmissionStore> storeProvider) {
    this.checkerProvider = checkerProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public MatchDetailAdmissionViewModel get() {
    // Both providers are asked again on every call, and each call builds a new ViewModel.
    return newInstance(checkerProvider.get(), storeProvider.get());
  }

  public static MatchDetailAdmissionViewModel_Factory create(
      Provider<MatchDetailAdmissionChecker> checkerProvider,
      Provider<MatchDetailAdmissionStore> storeProvider) {
    return new MatchDetailAdmissionViewModel_Factory(checkerProvider, storeProvider);
  }

  public static MatchDetailAdmissionViewModel newInstance(MatchDetailAdmissionChecker checker,
      MatchDetailAdmissionStore store) {
    return new MatchDetailAdmissionViewModel(checker, store);
  }
}
