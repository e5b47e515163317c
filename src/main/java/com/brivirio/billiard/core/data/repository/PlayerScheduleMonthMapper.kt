/*
 * Function object that turns one PlayerMatchHistoryMonthGroupResp month group into a
 * PlayerScheduleMonth by delegating to toPlayerScheduleMonth.
 */
package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.PlayerMatchHistoryMonthGroupResp

private data object PlayerScheduleMonthMapper : (PlayerMatchHistoryMonthGroupResp) -> PlayerScheduleMonth {
    override fun invoke(input: PlayerMatchHistoryMonthGroupResp): PlayerScheduleMonth = input.toPlayerScheduleMonth()
}
