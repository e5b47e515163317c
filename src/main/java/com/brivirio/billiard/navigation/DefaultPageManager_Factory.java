/*
 * Supplies DefaultPageManager objects through a stateless factory; get() builds a new manager on
 * every call.
 */
package com.brivirio.billiard.navigation;

import dagger.internal.Factory;

public final class DefaultPageManager_Factory implements Factory<DefaultPageManager> {
  @Override
  public DefaultPageManager get() {
    return newInstance();
  }

  public static DefaultPageManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DefaultPageManager newInstance() {
    return new DefaultPageManager();
  }

  /**
   * Holds the one shared factory, created when create() first touches this class.
   */
  private static final class InstanceHolder {
    static final DefaultPageManager_Factory INSTANCE = new DefaultPageManager_Factory();
  }
}
