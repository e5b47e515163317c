/*
 * Fills the pageManager field of an existing AccountDeletionActivity. injectMembers resolves a
 * PageManager from the stored provider and passes it to injectPageManager, which assigns the
 * field.
 */
package com.brivirio.billiard.feature.auth.ui.activity;

import com.brivirio.billiard.core.navigation.PageManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class AccountDeletionActivity_MembersInjector implements MembersInjector<AccountDeletionActivity> {
  private final Provider<PageManager> pageManagerProvider;

  private AccountDeletionActivity_MembersInjector(Provider<PageManager> pageManagerProvider) {
    this.pageManagerProvider = pageManagerProvider;
  }

  @Override
  public void injectMembers(AccountDeletionActivity instance) {
    injectPageManager(instance, pageManagerProvider.get());
  }

  public static MembersInjector<AccountDeletionActivity> create(
      Provider<PageManager> pageManagerProvider) {
    return new AccountDeletionActivity_MembersInjector(pageManagerProvider);
  }

  /**
   * Writes the field directly, so pageManager must be visible to this package. Calling this again
   * overwrites the earlier value.
   */
  public static void injectPageManager(AccountDeletionActivity instance, PageManager pageManager) {
    instance.pageManager = pageManager;
  }
}
