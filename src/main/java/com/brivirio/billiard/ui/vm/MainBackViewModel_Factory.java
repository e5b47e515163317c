/*
 * Supplies MainBackViewModel objects to Dagger. create() hands out one shared factory held in a
 * lazily initialized holder class. Each get() still builds a fresh view model through
 * newInstance(), which needs no dependencies.
 */
package com.brivirio.billiard.ui.vm;

import dagger.internal.Factory;

public final class MainBackViewModel_Factory implements Factory<MainBackViewModel> {
  @Override
  public MainBackViewModel get() {
    return newInstance();
  }

  public static MainBackViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MainBackViewModel newInstance() {
    return new MainBackViewModel();
  }

  private static final class InstanceHolder {
    static final MainBackViewModel_Factory INSTANCE = new MainBackViewModel_Factory();
  }
}
