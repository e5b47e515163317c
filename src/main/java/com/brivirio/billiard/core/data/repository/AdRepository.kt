/*
 * Declares one suspending call that loads the ad list, wrapped in AppResult.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppResult

interface AdRepository {
    suspend fun loadAds(): AppResult<List<AdInfo>>
}
