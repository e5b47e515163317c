package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.network.api.SearchApiService
import com.brivirio.billiard.core.network.dto.ContentItemDto
import com.brivirio.billiard.core.network.dto.ContestItemResp
import com.brivirio.billiard.core.network.dto.ContestStageItemResp
import com.brivirio.billiard.core.network.dto.EventHistoryV2ItemResp
import com.brivirio.billiard.core.network.dto.EventRegulationDetailResp
import com.brivirio.billiard.core.network.dto.EventTabStatusResp
import com.brivirio.billiard.core.network.dto.EventTimelineResp
import com.brivirio.billiard.core.network.dto.PageDto
import com.brivirio.billiard.core.network.dto.PlayerBestRankResp
import com.brivirio.billiard.core.network.dto.PlayerDetailResp
import com.brivirio.billiard.core.network.dto.PlayerEightBallCareerResp
import com.brivirio.billiard.core.network.dto.PlayerFollowDto
import com.brivirio.billiard.core.network.dto.PlayerGameStatResp
import com.brivirio.billiard.core.network.dto.PlayerHistoryGroupResp
import com.brivirio.billiard.core.network.dto.PlayerListItemResp
import com.brivirio.billiard.core.network.dto.PlayerMatchHistoryMonthGroupResp
import com.brivirio.billiard.core.network.dto.PlayerNineBallCareerResp
import com.brivirio.billiard.core.network.dto.PlayerStatCompareResp
import com.brivirio.billiard.core.network.dto.RankEventItemResp
import com.brivirio.billiard.core.network.dto.RankSeasonItemResp
import com.brivirio.billiard.core.network.dto.SearchBattleItemResp
import com.brivirio.billiard.core.network.dto.UnifiedSearchResultResp
import kotlin.coroutines.cancellation.CancellationException

/** DTO-to-model mappers of the search and data-tab loaders of RealDataRepository. */
internal object SearchMappers {
    fun toNewsSummary(item: ContentItemDto): NewsSummary = item.toSearchNewsSummary()
    fun toZhNewsSummary(item: ContentItemDto): NewsSummary = item.toSearchNewsSummary()
    fun toZhVideoSummary(item: ContentItemDto): NewsSummary = item.toSearchNewsSummary()
    fun toPlayerSummary(item: PlayerFollowDto): SearchPlayerSummary = item.toSearchPlayer()
    fun toZhPlayerSummary(item: PlayerFollowDto): SearchPlayerSummary = item.toSearchPlayer()
    fun toMatchSummary(item: SearchBattleItemResp): MatchSummary = item.toMatchSummary()
    fun toZhBattleNotice(item: SearchBattleItemResp): MatchSummary = item.toMatchSummary()
}

/**
 * One keyword search of one type: a blank keyword gives an empty page without a call, page values
 * below 1 become 1, code 200 goes through [convert], other codes become Biz errors.
 */
internal suspend fun <T> searchKeywordPage(
    api: SearchApiService,
    keyword: String,
    pageNum: Int,
    pageSize: Int,
    type: SearchQueryType,
    battleType: String = "",
    convert: (UnifiedSearchResultResp, Int, Int) -> PagedResult<T>,
): AppResult<PagedResult<T>> {
    val normalizedKeyword = keyword.trim()
    val normalizedPageNum = pageNum.coerceAtLeast(1)
    val normalizedPageSize = pageSize.coerceAtLeast(1)
    if (normalizedKeyword.isBlank()) return AppResult.Success(emptyPagedResult(normalizedPageNum, normalizedPageSize))
    return try {
        val response = api.searchKeyword(normalizedKeyword, type.value, normalizedPageNum, normalizedPageSize, battleType)
        if (response.code == 200) {
            AppResult.Success(convert(response.data ?: UnifiedSearchResultResp(), normalizedPageNum, normalizedPageSize))
        } else {
            AppResult.Failure(AppError.Biz(response.displayMessage))
        }
    } catch (exception: CancellationException) {
        throw exception
    } catch (_: Exception) {
        AppResult.Failure(AppError.Network)
    }
}

internal fun toTournamentPagedResult(pageDto: PageDto<ContestItemResp>?, pageNum: Int, pageSize: Int): PagedResult<TournamentSummary> =
    pageDto.toPagedResult(pageNum, pageSize) { it.toTournamentSummary() }

internal fun ContentItemDto.toSearchNewsSummary(): NewsSummary = toDomain()

internal fun PlayerFollowDto.toSearchPlayer(): SearchPlayerSummary =
    SearchPlayerSummary(playerCanonicalId, playerName, avatarUrl, enName, nationality, flagUrl)

internal fun ContestItemResp.toTournamentSummary(): TournamentSummary =
    TournamentSummary(
        id = eventCanonicalId,
        title = eventName,
        sponsor = brandName,
        date = startTime.take(10),
        status = when {
            finished -> TournamentStatus.Finished
            inProgress -> TournamentStatus.InProgress
            else -> TournamentStatus.Upcoming
        },
        location = locationLabel.ifBlank { listOf(city, venue).filter { it.isNotBlank() }.joinToString(" · ") },
        imageUrl = coverUrl,
        seriesId = seriesId,
        isFinished = finished,
        startTime = startTime,
        endTime = endTime,
        eventLevel = eventLevel,
        seriesName = seriesName,
    )

internal fun ContestStageItemResp.toTournamentStage(): TournamentStage =
    TournamentStage(stageCanonicalId, stageName, stageType, groupName, status, startDate, endDate)

internal fun EventTimelineResp.toEventTimeline(): EventTimeline =
    EventTimeline(
        brandName, eventName, enName, seasonYear,
        timeline.map { group ->
            EventTimelineGroup(
                group.timelineDate,
                group.items.map { EventTimelineItem(it.id, it.timelineDate, it.stageName, it.timelineName, it.startTime, it.endTime) },
            )
        },
    )

internal fun EventTabStatusResp.toEventTab(): EventTab = EventTab(code, name)

internal fun EventRegulationDetailResp.toEventRegulationDetail(): EventRegulationDetail =
    EventRegulationDetail(
        id, eventCanonicalId, regulationHtml,
        mediaList.map { RichTextMedia(it.id, it.mediaType, it.mediaUrl, it.coverUrl.ifBlank { null }, it.width, it.height) },
    )

internal fun RankSeasonItemResp.toSeasonRankingEntry(): SeasonRankingEntry =
    SeasonRankingEntry(rankNo, playerCanonicalId, playerName, avatarUrl, winRate, score, clearanceCount, tableClearCount, bigGold, smallGold)

internal fun RankEventItemResp.toTournamentPlayerRanking(): TournamentPlayerRanking =
    TournamentPlayerRanking(rankNo, playerCanonicalId, playerName, score, prizeAmount, avatarUrl)

/** Champion, runner-up and third place, in that order, leaving out places without a name. */
internal fun EventHistoryV2ItemResp.toTournamentHistoryEvent(): TournamentHistoryEvent =
    TournamentHistoryEvent(
        id = eventChampionId,
        year = year,
        eventName = eventName,
        eventShortName = eventShortName,
        eventLevel = eventLevel,
        city = city,
        placements = listOf(
            TournamentHistoryPlacement(1, championPlayerId, championName, championAvatarUrl),
            TournamentHistoryPlacement(2, runnerUpPlayerId, runnerUpName, runnerUpAvatarUrl),
            TournamentHistoryPlacement(3, thirdPlayerId, thirdPlaceName, thirdAvatarUrl),
        ).filter { it.playerName.isNotBlank() },
    )

private fun PlayerBestRankResp.toPlayerBestRank(): PlayerBestRank =
    PlayerBestRank(rankNo, playerName, eventYear, gameType, eventGroupId, eventGroupName)

/** recentBattleResults is comma-separated 1 (win) / 0 (loss), newest first. */
internal fun PlayerDetailResp.toPlayerProfile(fallbackPlayerId: String): PlayerProfile =
    PlayerProfile(
        playerId = fallbackPlayerId,
        name = playerName,
        enName = enName,
        nickName = nickName,
        country = nationality,
        flagUrl = flagUrl,
        avatarUrl = avatarUrl,
        age = age,
        birthday = birthday,
        yearsPlaying = yearsPlaying,
        region = origin,
        isFollowing = followed,
        honors = honors.map { PlayerHonor(it.honorType, it.gameType, it.title, it.content, it.occurTime) },
        playerStep = playerStep,
        isPopular = isPopular,
        bestRank = bestRank?.toPlayerBestRank(),
        recentBattleResults = recentBattleResults.split(',').map { it.trim() }.filter { it.isNotEmpty() }.map { it == "1" },
        profileSummary = profileSummary,
    )

internal fun PlayerMatchHistoryMonthGroupResp.toPlayerScheduleMonth(): PlayerScheduleMonth =
    PlayerScheduleMonth(
        month = monthLabel.ifBlank { battleMonth },
        matches = battles.map {
            PlayerScheduleMatch(it.toMatchSummary(), it.dateLabel, it.weekDayLabel, it.queriedPlayerSide, it.queriedPlayerWin)
        },
    )

private fun String?.toRate(): Float? = this?.trim()?.removeSuffix("%")?.toFloatOrNull()?.div(100f)

private fun PlayerEightBallCareerResp.toCareer(): PlayerEightBallCareer =
    PlayerEightBallCareer(
        battleCount, wins, losses, duration, score, clearance, runClear, championships,
        highestWinStreak, currentWinStreak, highestConsecutiveChampionships,
    )

private fun PlayerNineBallCareerResp.toCareer(): PlayerNineBallCareer =
    PlayerNineBallCareer(eventCount, battleCount, wins, frameCount, frameWins, bigGold, smallGold, fouls, missedOpportunity, championships)

/** A game type is null when the server sent neither its radar nor its career. */
internal fun PlayerGameStatResp.toPlayerGameStats(): PlayerGameStats =
    PlayerGameStats(
        eightBall = if (eightBallRadar == null && eightBallCareer == null) null else PlayerEightBallStats(
            eightBallRadar?.let {
                PlayerEightBallRadar(it.winRate.toRate(), it.clearanceRate.toRate(), it.missedOpportunityRate.toRate(), it.tableClearRate.toRate(), it.penaltyShotWinRate.toRate())
            },
            eightBallCareer?.toCareer(),
        ),
        nineBall = if (nineBallRadar == null && nineBallCareer == null) null else PlayerNineBallStats(
            nineBallRadar?.let {
                PlayerNineBallRadar(it.winRate.toRate(), it.bigGoldRate.toRate(), it.smallGoldRate.toRate(), it.frameWinRate.toRate(), it.foulForcingRate.toRate(), it.violationRate.toRate())
            },
            nineBallCareer?.toCareer(),
        ),
    )

internal fun PlayerListItemResp.toPlayerListItem(): PlayerListItem =
    PlayerListItem(playerCanonicalId, playerName, enName, avatarUrl, nationality, flagUrl, bestRank?.toPlayerBestRank())

internal fun PlayerHistoryGroupResp.toPlayerHistoryRankGroup(): PlayerHistoryRankGroup =
    PlayerHistoryRankGroup(gameType, gameTypeName, rankItems.map { PlayerHistoryRankItem(it.eventGroupId, it.eventGroupName, it.rankNo) })

internal fun PlayerStatCompareResp.toMatchPlayerStatComparison(matchId: String): MatchPlayerStatComparison =
    MatchPlayerStatComparison(
        matchId = battleCanonicalId.ifBlank { matchId },
        gameType = when (gameType) {
            "CHINESE_EIGHT_BALL" -> MatchPlayerStatGameType.ChineseEightBall
            "CHINESE_NINE_BALL" -> MatchPlayerStatGameType.ChineseNineBall
            else -> MatchPlayerStatGameType.Unknown
        },
        players = players.map {
            MatchPlayerStatComparisonPlayer(it.playerCanonicalId, it.playerName, it.enName, it.avatarUrl, it.eightBallCareer?.toCareer(), it.nineBallCareer?.toCareer())
        },
    )

/** The gameType query value of a ranking type; null asks for every type. */
internal val SeasonRankingType.apiValue: String?
    get() = when (this) {
        SeasonRankingType.ChineseEightBall -> "CHINESE_EIGHT_BALL"
        SeasonRankingType.ChineseNineBall -> "CHINESE_NINE_BALL"
        SeasonRankingType.Other -> null
    }
