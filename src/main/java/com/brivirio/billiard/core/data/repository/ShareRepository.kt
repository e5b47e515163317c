/*
 * Contract for recording a share of an item identified by id and ShareBizType.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppResult

interface ShareRepository {
    suspend fun addShareRecord(bizId: String, bizType: ShareBizType): AppResult<String>
}
