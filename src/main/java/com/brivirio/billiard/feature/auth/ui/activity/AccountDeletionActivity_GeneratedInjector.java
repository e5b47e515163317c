package com.brivirio.billiard.feature.auth.ui.activity;

/**
 * Entry point through which a component injects fields into AccountDeletionActivity.
 */
public interface AccountDeletionActivity_GeneratedInjector {
  void injectAccountDeletionActivity(AccountDeletionActivity accountDeletionActivity);
}
