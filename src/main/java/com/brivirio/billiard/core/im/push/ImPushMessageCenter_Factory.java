/*
 * Dagger provider for ImPushMessageCenter: create() hands back one lazily built shared factory,
 * and get() returns a brand-new center on each call, since nothing here caches the instance.
 */
package com.brivirio.billiard.core.im.push;

import dagger.internal.Factory;

public final class ImPushMessageCenter_Factory implements Factory<ImPushMessageCenter> {
  @Override
  public ImPushMessageCenter get() {
    return newInstance();
  }

  public static ImPushMessageCenter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ImPushMessageCenter newInstance() {
    return new ImPushMessageCenter();
  }

  private static final class InstanceHolder {
    static final ImPushMessageCenter_Factory INSTANCE = new ImPushMessageCenter_Factory();
  }
}
