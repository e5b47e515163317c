/*
 * Records a share of a business item through the share API and returns the trimmed string the
 * server puts in data. A blank bizId is rejected before any request. A non-success code gives Biz
 * with the server's displayMessage, or Server if that message is blank. A success with null or
 * blank data is also Server. Other exceptions give Network, and cancellation is rethrown.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.network.api.ShareApiService
import com.brivirio.billiard.core.network.dto.AddShareRecordReq

import java.util.concurrent.CancellationException

class RealShareRepository(
    private val apiService: ShareApiService,
) : ShareRepository {

    override suspend fun addShareRecord(
        bizId: String,
        bizType: ShareBizType,
    ): AppResult<String> {
        val normalizedBizId = bizId.trim()
        if (normalizedBizId.isBlank()) {
            return AppResult.Failure(AppError.Biz(message = "biz_share_invalid_biz_id"))
        }

        return try {
            val response = apiService.addShareRecord(
                req = AddShareRecordReq(
                    bizId = normalizedBizId,
                    bizType = bizType.code,
                ),
            )
            if (response.code != SUCCESS_CODE) {
                // A blank displayMessage falls back to Server rather than a Biz error with an
                // empty message key.
                response.displayMessage.takeIf { it.isNotBlank() }
                    ?.let { messageKey ->
                        AppResult.Failure(AppError.Biz(message = messageKey))
                    }
                    ?: AppResult.Failure(AppError.Server)
            } else {
                // Data is trimmed before use, so a value of only spaces is treated as missing and
                // becomes Server.
                response.data?.trim()
                    ?.takeIf { it.isNotBlank() }
                    ?.let { AppResult.Success(it) }
                    ?: AppResult.Failure(AppError.Server)
            }
        } catch (cancelled: CancellationException) {
            // Rethrown so that cancellation is not turned into a Network failure by the catch
            // below.
            throw cancelled
        } catch (_: Exception) {
            AppResult.Failure(AppError.Network)
        }
    }

    private companion object {
        const val SUCCESS_CODE = 200
    }
}
