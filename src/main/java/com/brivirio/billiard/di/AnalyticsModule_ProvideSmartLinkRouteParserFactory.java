/*
 * Supplies a SmartLinkRouteParser from AnalyticsModule.INSTANCE with no inputs, throwing
 * NullPointerException if the module returns null. Because the factory has no state, create()
 * hands every caller one shared instance.
 */
package com.brivirio.billiard.di;

import com.brivirio.billiard.navigation.SmartLinkRouteParser;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsModule_ProvideSmartLinkRouteParserFactory implements Factory<SmartLinkRouteParser> {
  @Override
  public SmartLinkRouteParser get() {
    return provideSmartLinkRouteParser();
  }

  public static AnalyticsModule_ProvideSmartLinkRouteParserFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SmartLinkRouteParser provideSmartLinkRouteParser() {
    return Preconditions.checkNotNullFromProvides(AnalyticsModule.INSTANCE.provideSmartLinkRouteParser());
  }

  /**
   * Holder idiom: INSTANCE is built when create() first touches this class, and JVM class
   * initialization makes that thread-safe without locking.
   */
  private static final class InstanceHolder {
    static final AnalyticsModule_ProvideSmartLinkRouteParserFactory INSTANCE = new AnalyticsModule_ProvideSmartLinkRouteParserFactory();
  }
}
