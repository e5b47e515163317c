/*
 * Holds the same key string and typed field for AboutUsViewModel's key-set entry.
 */
package com.brivirio.billiard.feature.mine.ui.vm;

public final class AboutUsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AboutUsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brivirio.billiard.feature.mine.ui.vm.AboutUsViewModel";
}
