/*
 * Supplies MatchDetailAdmissionStore objects, which need no dependencies. create returns one
 * shared factory, while get builds a new store on every call.
 */
package com.brivirio.billiard.feature.match.domain;

import dagger.internal.Factory;

public final class MatchDetailAdmissionStore_Factory implements Factory<MatchDetailAdmissionStore> {
  @Override
  public MatchDetailAdmissionStore get() {
    return newInstance();
  }

  public static MatchDetailAdmissionStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MatchDetailAdmissionStore newInstance() {
    return new MatchDetailAdmissionStore();
  }

  /**
   * Holder class, so the shared factory is created the first time create runs.
   */
  private static final class InstanceHolder {
    static final MatchDetailAdmissionStore_Factory INSTANCE = new MatchDetailAdmissionStore_Factory();
  }
}
