/*
 * String form of the class key for KeyModule's entry, matching the BindsModule key for the same
 * ViewModel.
 */
package com.brivirio.billiard.feature.match.ui.vm;

public final class MatchDetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.brivirio.billiard.feature.match.ui.vm.MatchDetailViewModel";

  /**
   * @see MatchDetailViewModel
   */
  static MatchDetailViewModel keepFieldType;
}
