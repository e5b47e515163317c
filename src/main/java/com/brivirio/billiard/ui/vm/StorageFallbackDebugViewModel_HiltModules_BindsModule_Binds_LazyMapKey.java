/*
 * String form of StorageFallbackDebugViewModel's lazy class key for the BindsModule map entry.
 */
package com.brivirio.billiard.ui.vm;

public final class StorageFallbackDebugViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static StorageFallbackDebugViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brivirio.billiard.ui.vm.StorageFallbackDebugViewModel";
}
