package com.brivirio.billiard.feature.match.domain

import com.brivirio.billiard.core.data.repository.MatchDetail
import com.brivirio.billiard.core.data.repository.MatchPlayerStatComparison

/**
 * @param detail 准入检查时已加载的详情，可为 null。
 */
data class MatchDetailAdmissionPayload(
    val requestedMatchId: String,
    val detail: MatchDetail?,
    val comparison: MatchPlayerStatComparison?,
)
