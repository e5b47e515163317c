/*
 * Fills the injected field of MatchDetailActivity. injectMembers reads a PageManager from its
 * provider and writes it into the activity's pageManager field through injectPageManager.
 */
package com.brivirio.billiard.feature.match.ui.activity;

import com.brivirio.billiard.core.navigation.PageManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MatchDetailActivity_MembersInjector implements MembersInjector<MatchDetailActivity> {
  private final Provider<PageManager> pageManagerProvider;

  private MatchDetailActivity_MembersInjector(Provider<PageManager> pageManagerProvider) {
    this.pageManagerProvider = pageManagerProvider;
  }

  @Override
  public void injectMembers(MatchDetailActivity instance) {
    // Asks the provider on each injection, so which instance lands in the field depends on the
    // provider's scope.
    injectPageManager(instance, pageManagerProvider.get());
  }

  public static MembersInjector<MatchDetailActivity> create(
      Provider<PageManager> pageManagerProvider) {
    return new MatchDetailActivity_MembersInjector(pageManagerProvider);
  }

  /**
   * Static, so the field can be set directly; this works only because the field is not private and
   * is visible from this package.
   */
  public static void injectPageManager(MatchDetailActivity instance, PageManager pageManager) {
    instance.pageManager = pageManager;
  }
}
