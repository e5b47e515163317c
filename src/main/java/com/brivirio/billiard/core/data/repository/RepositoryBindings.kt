/*
 * Bundles one instance of each repository, plus the storage service, into a single immutable value
 * that can be passed around as the data layer's full dependency set.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.storage.StorageService

/**
 * Being a data class, it gets equals, hashCode and copy generated over all thirteen fields.
 */
data class RepositoryBindings(
    val matchRepository: MatchRepository,
    val dataRepository: DataRepository,
    val mineRepository: MineRepository,
    val chatRoomRepository: ChatRoomRepository,
    val storageService: StorageService,
    val authRepository: AuthRepository,
    val adRepository: AdRepository,
    val shareRepository: ShareRepository,
    val configRepository: ConfigRepository,
    val feedbackRepository: FeedbackRepository,
    val objectStorageRepository: ObjectStorageRepository,
    val reportRepository: ReportRepository,
    val trackRepository: TrackRepository
)
