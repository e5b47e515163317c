/*
 * Holds the class name string used as the lazy map key for BindsModule.
 */
package com.brivirio.billiard.feature.auth.ui.vm;

public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brivirio.billiard.feature.auth.ui.vm.AuthViewModel";
}
