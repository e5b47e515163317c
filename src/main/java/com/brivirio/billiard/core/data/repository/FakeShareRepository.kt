/*
 * Validates the business id and, without any storage, returns a predictable share string built
 * from the type's code and the trimmed id.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult

class FakeShareRepository : ShareRepository {
    override suspend fun addShareRecord(bizId: String, bizType: ShareBizType): AppResult<String> {
        val normalizedBizId = bizId.trim()
        if (normalizedBizId.isBlank()) {
            return AppResult.Failure(
                AppError.Biz(
                    "biz_share_invalid_biz_id",
                ),
            )
        }
        // Surrounding spaces are dropped first, so " 42 " becomes "42" in the returned string.
        return AppResult.Success("fake-share-${bizType.code}-$normalizedBizId")
    }
}
