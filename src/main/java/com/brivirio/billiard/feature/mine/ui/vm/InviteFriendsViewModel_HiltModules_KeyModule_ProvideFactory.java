/*
 * Supplies the key-set entry for InviteFriendsViewModel from one shared instance; get and provide
 * both return the module's constant true.
 */
package com.brivirio.billiard.feature.mine.ui.vm;

import dagger.internal.Factory;

public final class InviteFriendsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static InviteFriendsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return InviteFriendsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The instance is built the first time create is called, and JVM class initialization makes that
   * step thread-safe.
   */
  private static final class InstanceHolder {
    static final InviteFriendsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InviteFriendsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
