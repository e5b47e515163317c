/*
 * Builds PushCoordinator instances for Dagger from six providers, one per constructor dependency.
 * create stores the providers; get pulls a value from each and passes them to newInstance, which
 * calls the PushCoordinator constructor. The chat room repository is the only dependency passed as
 * a Lazy, so it is obtained only when the coordinator first asks for it.
 */
package com.brivirio.billiard.push;

import android.content.Context;

import com.brivirio.billiard.core.data.repository.ChatRoomRepository;
import com.brivirio.billiard.core.im.push.ImPushMessageCenter;
import com.brivirio.billiard.core.im.push.TencentPushClient;
import com.brivirio.billiard.core.navigation.PageManager;
import com.brivirio.billiard.environment.AppEnvironmentManager;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

/**
 * Each get() returns a new PushCoordinator. Sharing one instance would need a scope wrapped around
 * this factory, not anything in this class.
 */
public final class PushCoordinator_Factory implements Factory<PushCoordinator> {
    private final Provider<Context> contextProvider;
    private final Provider<TencentPushClient> clientProvider;
    private final Provider<PageManager> pageManagerProvider;
    private final Provider<ImPushMessageCenter> messageCenterProvider;
    /**
     * Kept as a provider rather than a value; it is wrapped in a Lazy on each get() call, not at
     * construction.
     */
    private final Provider<ChatRoomRepository> chatRoomRepositoryProvider;
    private final Provider<AppEnvironmentManager> environmentManagerProvider;

    private PushCoordinator_Factory(
            Provider<Context> contextProvider,
            Provider<TencentPushClient> clientProvider,
            Provider<PageManager> pageManagerProvider,
            Provider<ImPushMessageCenter> messageCenterProvider,
            Provider<ChatRoomRepository> chatRoomRepositoryProvider,
            Provider<AppEnvironmentManager> environmentManagerProvider
    ) {
        this.contextProvider = contextProvider;
        this.clientProvider = clientProvider;
        this.pageManagerProvider = pageManagerProvider;
        this.messageCenterProvider = messageCenterProvider;
        this.chatRoomRepositoryProvider = chatRoomRepositoryProvider;
        this.environmentManagerProvider = environmentManagerProvider;
    }

    @Override
    public PushCoordinator get() {
        // Five providers are each called once per get(). DoubleCheck.lazy instead wraps the
        // repository provider in a Lazy that calls it on its first Lazy.get(), caches the result
        // with double-checked locking, and returns that same object afterwards. A new Lazy is made
        // per call, so two coordinators never share one Lazy.
        return newInstance(
                contextProvider.get(),
                clientProvider.get(),
                pageManagerProvider.get(),
                messageCenterProvider.get(),
                DoubleCheck.lazy(chatRoomRepositoryProvider),
                environmentManagerProvider.get()
        );
    }

    public static PushCoordinator_Factory create(
            Provider<Context> contextProvider,
            Provider<TencentPushClient> clientProvider,
            Provider<PageManager> pageManagerProvider,
            Provider<ImPushMessageCenter> messageCenterProvider,
            Provider<ChatRoomRepository> chatRoomRepositoryProvider,
            Provider<AppEnvironmentManager> environmentManagerProvider
    ) {
        return new PushCoordinator_Factory(
                contextProvider,
                clientProvider,
                pageManagerProvider,
                messageCenterProvider,
                chatRoomRepositoryProvider,
                environmentManagerProvider
        );
    }

    /**
     * Skips the providers entirely; the caller must supply ready objects and its own Lazy for the
     * repository.
     */
    public static PushCoordinator newInstance(
            Context context,
            TencentPushClient client,
            PageManager pageManager,
            ImPushMessageCenter messageCenter,
            Lazy<ChatRoomRepository> chatRoomRepositoryLazy,
            AppEnvironmentManager environmentManager
    ) {
        return new PushCoordinator(
                context,
                client,
                pageManager,
                messageCenter,
                chatRoomRepositoryLazy,
                environmentManager
        );
    }
}
