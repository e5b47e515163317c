/*
 * Loads every ad by sending an AdListReq built with "ALL" and wraps the outcome in an AppResult. A
 * response with code 200 maps each entry field by field into AdInfo. Any other code becomes a
 * business failure. Any thrown exception except cancellation becomes a network failure.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.network.api.AdApiService
import com.brivirio.billiard.core.network.dto.AdListReq
import java.util.concurrent.CancellationException

class RealAdRepository(
    private val apiService: AdApiService
) : AdRepository {
    override suspend fun loadAds(): AppResult<List<AdInfo>> {
        return try {
            val response = apiService.fetchAdList(AdListReq("ALL"))
            if (response.code == 200) {
                AppResult.Success(
                    response.data.orEmpty().map {
                        AdInfo(
                            id = it.adId,
                            title = it.title,
                            subtitle = it.subtitle,
                            imageUrl = it.imageUrl,
                            jumpType = it.jumpType,
                            jumpUrl = it.jumpUrl,
                            adType = it.adType,
                            needLogin = it.needLogin
                        )
                    }
                )
            } else {
                // A blank or whitespace-only display message falls back to "Unknown Error".
                AppResult.Failure(AppError.Biz(response.displayMessage.ifBlank { "Unknown Error" }))
            }
        } catch (cause: CancellationException) {
            // Rethrowing keeps coroutine cancellation propagating instead of turning it into a
            // network failure.
            throw cause
        } catch (cause: Exception) {
            // Errors thrown while mapping entries also end up here, so they are reported as
            // Network as well.
            AppResult.Failure(AppError.Network)
        }
    }
}
