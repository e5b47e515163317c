/*
 * Fills the sdkCoordinator field of an existing AuthActivity. injectMembers resolves an
 * AuthSdkCoordinator from the stored provider and hands it to injectSdkCoordinator, which assigns
 * the field.
 */
package com.brivirio.billiard.feature.auth.ui.activity;

import com.brivirio.billiard.feature.auth.sdk.AuthSdkCoordinator;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class AuthActivity_MembersInjector implements MembersInjector<AuthActivity> {
  private final Provider<AuthSdkCoordinator> sdkCoordinatorProvider;

  private AuthActivity_MembersInjector(Provider<AuthSdkCoordinator> sdkCoordinatorProvider) {
    this.sdkCoordinatorProvider = sdkCoordinatorProvider;
  }

  @Override
  public void injectMembers(AuthActivity instance) {
    injectSdkCoordinator(instance, sdkCoordinatorProvider.get());
  }

  public static MembersInjector<AuthActivity> create(
      Provider<AuthSdkCoordinator> sdkCoordinatorProvider) {
    return new AuthActivity_MembersInjector(sdkCoordinatorProvider);
  }

  /**
   * Assigns the field directly, so sdkCoordinator must be visible to this package. A second call
   * replaces the earlier coordinator.
   */
  public static void injectSdkCoordinator(AuthActivity instance,
      AuthSdkCoordinator sdkCoordinator) {
    instance.sdkCoordinator = sdkCoordinator;
  }
}
