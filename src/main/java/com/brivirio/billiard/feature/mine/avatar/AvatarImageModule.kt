package com.brivirio.billiard.feature.mine.avatar

import dagger.Binds
import dagger.Module
import javax.inject.Singleton

@Module
abstract class AvatarImageModule {

    /**
     * Every AvatarImageStore injection receives the singleton AndroidAvatarImageStore.
     */
    @Binds
    @Singleton
    abstract fun bindAvatarImageStore(
        implementation: AndroidAvatarImageStore
    ): AvatarImageStore
}
