/*
 * Supplies DefaultTencentPushClient through Dagger with no dependencies to inject; the single
 * factory is made lazily by its holder class, and each get() delegates to newInstance(), so every
 * call yields a distinct client.
 */
package com.brivirio.billiard.core.im.push;

import dagger.internal.Factory;

public final class DefaultTencentPushClient_Factory implements Factory<DefaultTencentPushClient> {
  @Override
  public DefaultTencentPushClient get() {
    return newInstance();
  }

  public static DefaultTencentPushClient_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DefaultTencentPushClient newInstance() {
    return new DefaultTencentPushClient();
  }

  private static final class InstanceHolder {
    static final DefaultTencentPushClient_Factory INSTANCE = new DefaultTencentPushClient_Factory();
  }
}
