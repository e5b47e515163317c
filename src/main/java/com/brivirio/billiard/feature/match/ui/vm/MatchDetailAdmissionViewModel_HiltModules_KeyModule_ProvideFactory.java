/*
 * Supplies the constant true marker for KeyModule's map entry, and get() boxes it to Boolean.
 */
package com.brivirio.billiard.feature.match.ui.vm;

import dagger.internal.Factory;

public final class MatchDetailAdmissionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MatchDetailAdmissionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The JVM initializes InstanceHolder once, on first access, so every create() returns the same
    // stateless factory.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MatchDetailAdmissionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MatchDetailAdmissionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MatchDetailAdmissionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
