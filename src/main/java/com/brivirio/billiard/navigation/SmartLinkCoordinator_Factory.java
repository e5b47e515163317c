/*
 * Builds SmartLinkCoordinator instances from six dependency providers held by the factory.
 * create() stores the providers without reading them. Each get() then asks every provider for a
 * value and passes the six results to newInstance(), which calls the coordinator constructor
 * directly. Callers that already hold the dependencies can call newInstance() and skip the
 * providers entirely.
 */
package com.brivirio.billiard.navigation;

import android.content.Context;

import com.brivirio.billiard.core.analytics.AnalyticsInitializer;
import com.brivirio.billiard.core.analytics.AnalyticsTracker;
import com.brivirio.billiard.core.analytics.SmartLinkClient;
import com.brivirio.billiard.core.navigation.PageManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SmartLinkCoordinator_Factory implements Factory<SmartLinkCoordinator> {
  /**
   * Each provider field is final and set once in the constructor, and none is checked for null
   * here.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AnalyticsInitializer> initializerProvider;

  private final Provider<SmartLinkClient> smartLinkClientProvider;

  private final Provider<SmartLinkRouteParser> routeParserProvider;

  private final Provider<PageManager> pageManagerProvider;

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  /**
   * Private, so create() is the only way to build the factory.
   */
  private SmartLinkCoordinator_Factory(Provider<Context> contextProvider,
      Provider<AnalyticsInitializer> initializerProvider,
      Provider<SmartLinkClient> smartLinkClientProvider,
      Provider<SmartLinkRouteParser> routeParserProvider,
      Provider<PageManager> pageManagerProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    this.contextProvider = contextProvider;
    this.initializerProvider = initializerProvider;
    this.smartLinkClientProvider = smartLinkClientProvider;
    this.routeParserProvider = routeParserProvider;
    this.pageManagerProvider = pageManagerProvider;
    this.analyticsTrackerProvider = analyticsTrackerProvider;
  }

  @Override
  public SmartLinkCoordinator get() {
    // Providers are read here, on each call, in the constructor's parameter order, so nothing is
    // resolved when the factory is created.
    return newInstance(contextProvider.get(), initializerProvider.get(), smartLinkClientProvider.get(), routeParserProvider.get(), pageManagerProvider.get(), analyticsTrackerProvider.get());
  }

  public static SmartLinkCoordinator_Factory create(Provider<Context> contextProvider,
      Provider<AnalyticsInitializer> initializerProvider,
      Provider<SmartLinkClient> smartLinkClientProvider,
      Provider<SmartLinkRouteParser> routeParserProvider,
      Provider<PageManager> pageManagerProvider,
      Provider<AnalyticsTracker> analyticsTrackerProvider) {
    return new SmartLinkCoordinator_Factory(contextProvider, initializerProvider, smartLinkClientProvider, routeParserProvider, pageManagerProvider, analyticsTrackerProvider);
  }

  /**
   * Argument order must match the SmartLinkCoordinator constructor, because both get() and outside
   * callers pass their values straight through.
   */
  public static SmartLinkCoordinator newInstance(Context context,
      AnalyticsInitializer initializer, SmartLinkClient smartLinkClient,
      SmartLinkRouteParser routeParser, PageManager pageManager,
      AnalyticsTracker analyticsTracker) {
    return new SmartLinkCoordinator(context, initializer, smartLinkClient, routeParser, pageManager, analyticsTracker);
  }
}
