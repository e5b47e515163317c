/*
 * Provides KeyModule's true marker for MatchDetailViewModel as a boxed Boolean by delegating to
 * the module method.
 */
package com.brivirio.billiard.feature.match.ui.vm;

import dagger.internal.Factory;

public final class MatchDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MatchDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the single instance the JVM creates when InstanceHolder is first accessed.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MatchDetailViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MatchDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MatchDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
