/*
 * Exposes the repositories and stores held by RepositoryProvider to Hilt. Each provider forwards
 * one RepositoryProvider property. Injecting anything from here before RepositoryProvider is
 * populated yields whatever the property holds at that moment. For the four nullable stores and
 * repositories, that means the injection throws.
 */
package com.brivirio.billiard.di

import com.brivirio.billiard.core.data.repository.AuthRepository
import com.brivirio.billiard.core.data.repository.ChatRoomRepository
import com.brivirio.billiard.core.data.repository.ConfigRepository
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.MatchRepository
import com.brivirio.billiard.core.data.repository.MineRepository
import com.brivirio.billiard.core.data.repository.ObjectStorageRepository
import com.brivirio.billiard.core.data.repository.OnboardingStore
import com.brivirio.billiard.core.data.repository.PrivacyConsentStore
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.data.repository.ShareRepository
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownStore
import com.brivirio.billiard.core.data.repository.TrackRepository
import com.brivirio.billiard.core.data.repository.WeakUpdatePromptStore
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * 仓库取自 [RepositoryProvider]（RepositoryTask 已安装），注入时读取，不缓存。
 */
@Module
@InstallIn(SingletonComponent::class)
object RepositoryModule {
    /**
     * These nine properties are returned as they are, without a null check.
     */
    @Provides fun provideMatchRepository(): MatchRepository = RepositoryProvider.matchRepository
    @Provides fun provideDataRepository(): DataRepository = RepositoryProvider.dataRepository
    @Provides fun provideMineRepository(): MineRepository = RepositoryProvider.mineRepository
    @Provides fun provideChatRoomRepository(): ChatRoomRepository = RepositoryProvider.chatRoomRepository
    @Provides fun provideConfigRepository(): ConfigRepository = RepositoryProvider.configRepository
    @Provides fun provideShareRepository(): ShareRepository = RepositoryProvider.shareRepository
    @Provides fun provideObjectStorageRepository(): ObjectStorageRepository = RepositoryProvider.objectStorageRepository
    @Provides fun provideTrackRepository(): TrackRepository = RepositoryProvider.trackRepository
    @Provides fun provideSmsCodeCooldownStore(): SmsCodeCooldownStore = RepositoryProvider.smsCodeCooldownStore
    /**
     * requireNotNull throws IllegalArgumentException while this store is still null. An injection
     * that runs before RepositoryProvider sets it fails immediately instead of passing null along.
     */
    @Provides fun providePrivacyConsentStore(): PrivacyConsentStore = requireNotNull(RepositoryProvider.privacyConsentStore)
    @Provides fun provideOnboardingStore(): OnboardingStore = requireNotNull(RepositoryProvider.onboardingStore)
    @Provides fun provideWeakUpdatePromptStore(): WeakUpdatePromptStore = requireNotNull(RepositoryProvider.weakUpdatePromptStore)
    /**
     * Same rule as the three stores above: a null authRepository makes the injection throw.
     */
    @Provides fun provideAuthRepository(): AuthRepository = requireNotNull(RepositoryProvider.authRepository)
}
