/*
 * Hilt binding that supplies one AndroidAvatarImageStore, scoped to the singleton component,
 * wherever AvatarImageStore is injected.
 */
package com.brivirio.billiard.feature.mine.avatar

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class AvatarImageModule {

    @Binds
    @Singleton
    abstract fun bindAvatarImageStore(
        implementation: AndroidAvatarImageStore
    ): AvatarImageStore
}
