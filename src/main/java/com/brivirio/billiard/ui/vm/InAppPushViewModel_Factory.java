/*
 * Builds InAppPushViewModel objects for Dagger from a single ImPushMessageCenter provider.
 * create() wraps the provider in a new factory. Each get() asks the provider for a message center
 * and passes it to newInstance(), so every call returns a new view model. Whether the message
 * center is shared depends on how its binding is scoped.
 */
package com.brivirio.billiard.ui.vm;

import com.brivirio.billiard.core.im.push.ImPushMessageCenter;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class InAppPushViewModel_Factory implements Factory<InAppPushViewModel> {
  private final Provider<ImPushMessageCenter> messageCenterProvider;

  private InAppPushViewModel_Factory(Provider<ImPushMessageCenter> messageCenterProvider) {
    this.messageCenterProvider = messageCenterProvider;
  }

  @Override
  public InAppPushViewModel get() {
    return newInstance(messageCenterProvider.get());
  }

  public static InAppPushViewModel_Factory create(
      Provider<ImPushMessageCenter> messageCenterProvider) {
    return new InAppPushViewModel_Factory(messageCenterProvider);
  }

  public static InAppPushViewModel newInstance(ImPushMessageCenter messageCenter) {
    return new InAppPushViewModel(messageCenter);
  }
}
