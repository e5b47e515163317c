/*
 * String form of MainBackViewModel's lazy class key for the BindsModule map entry.
 */
package com.brivirio.billiard.ui.vm;

public final class MainBackViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MainBackViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brivirio.billiard.ui.vm.MainBackViewModel";
}
