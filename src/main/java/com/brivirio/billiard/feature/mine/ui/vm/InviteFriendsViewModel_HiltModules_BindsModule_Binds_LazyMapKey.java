/*
 * Holds InviteFriendsViewModel's map key as a string, plus a typed field that keeps that class
 * referenced.
 */
package com.brivirio.billiard.feature.mine.ui.vm;

public final class InviteFriendsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static InviteFriendsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.brivirio.billiard.feature.mine.ui.vm.InviteFriendsViewModel";
}
