/*
 * Builds DefaultWebAppBridgeHost objects for Dagger: create wraps a PageManager provider, and each
 * get() asks that provider for a PageManager and passes it to newInstance.
 */
package com.brivirio.billiard.webview;

import com.brivirio.billiard.core.navigation.PageManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DefaultWebAppBridgeHost_Factory implements Factory<DefaultWebAppBridgeHost> {
  private final Provider<PageManager> pageManagerProvider;

  private DefaultWebAppBridgeHost_Factory(Provider<PageManager> pageManagerProvider) {
    this.pageManagerProvider = pageManagerProvider;
  }

  @Override
  public DefaultWebAppBridgeHost get() {
    // Each call makes a new host and does a new provider lookup, because the factory caches
    // nothing.
    return newInstance(pageManagerProvider.get());
  }

  public static DefaultWebAppBridgeHost_Factory create(Provider<PageManager> pageManagerProvider) {
    return new DefaultWebAppBridgeHost_Factory(pageManagerProvider);
  }

  /**
   * Builds a host from a PageManager that the caller already has, without going through a
   * provider.
   */
  public static DefaultWebAppBridgeHost newInstance(PageManager pageManager) {
    return new DefaultWebAppBridgeHost(pageManager);
  }
}
