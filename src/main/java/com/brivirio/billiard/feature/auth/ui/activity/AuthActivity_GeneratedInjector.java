package com.brivirio.billiard.feature.auth.ui.activity;

/**
 * Entry point through which a component injects fields into AuthActivity.
 */
public interface AuthActivity_GeneratedInjector {
  void injectAuthActivity(AuthActivity authActivity);
}
