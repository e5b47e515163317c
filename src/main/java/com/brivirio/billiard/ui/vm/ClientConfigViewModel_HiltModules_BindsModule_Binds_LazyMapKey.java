/*
 * String form of ClientConfigViewModel's lazy class key for the BindsModule map entry.
 */
package com.brivirio.billiard.ui.vm;

public final class ClientConfigViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ClientConfigViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brivirio.billiard.ui.vm.ClientConfigViewModel";
}
