package com.brivirio.billiard.core.data.repository

import com.brivirio.billiard.core.network.dto.BattleScheduleGroupResp
import com.brivirio.billiard.core.network.dto.BattleScheduleV2ItemResp
import com.brivirio.billiard.core.network.dto.BattleSupportDto
import com.brivirio.billiard.core.network.dto.MatchDetailResp
import com.brivirio.billiard.core.network.dto.MatchScheduleItemResp
import com.brivirio.billiard.core.network.dto.MatchTimelineItemResp
import com.brivirio.billiard.core.network.dto.PlayerEventBattleGroupResp

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

private const val PLAYER_EVENT_BATTLE_ID_LIMIT = 10
private const val SUPPORT_DEFAULT_PLACEHOLDER = "##default"
private const val MATCH_FINISH_LOG_TYPE = "比赛结束"
private const val ISO_DATE_PATTERN = "yyyy-MM-dd"
/**
 * Layout assumed by these offsets: "yyyy-MM-dd HH:mm", with the date at 0..10 and the time at
 * 11..16.
 */
private const val DATE_LENGTH = 10
private const val DATE_TIME_MIN_LENGTH = 16
private const val TIME_START_INDEX = 11
private const val TIME_END_INDEX = 16

private sealed interface DateCursorRequest {
    data object Initial : DateCursorRequest

    data class Earlier(
        val cursorDate: String,
    ) : DateCursorRequest

    data class Later(
        val cursorDate: String,
    ) : DateCursorRequest
}

private val ISO_DATE_REGEX = Regex("""\d{4}-\d{2}-\d{2}""")
private val ISO_TIME_REGEX = Regex("""(?:[01]\d|2[0-3]):[0-5]\d""")

private fun DateCursorRequest.hasValidCursor(): Boolean =
    when (this) {
        DateCursorRequest.Initial -> true
        is DateCursorRequest.Earlier -> cursorDate.isNotBlank()
        is DateCursorRequest.Later -> cursorDate.isNotBlank()
    }

private fun BattleScheduleGroupResp.toDomain(): BattleScheduleGroup =
    BattleScheduleGroup(
        eventCanonicalId,
        eventName,
        startTime,
        battleCount,
        battles.map { it.toMatchSummary() },
        eventShortName,
    )

fun BattleScheduleV2ItemResp.toMatchSummary(): MatchSummary =
    MatchSummary(
        battleCanonicalId,
        eventShortName.ifBlank { eventName },
        eventShortName.ifBlank { eventName },
        startTime.matchDateOrEmpty(),
        timeLabel.ifBlank { startTime.matchTimeOrEmpty() },
        startTime,
        stageName.ifBlank { roundName },
        playerACanonicalId,
        playerAName,
        playerAName.take(1),
        scoreA,
        playerBCanonicalId,
        playerBName,
        playerBName.take(1),
        scoreB,
        fetchingScore,
        matchStatus.toStatusText(),
        matchStatus.toDomainStatus(),
        liveUrl.joinToString(" · ") { it.liveName },
        playerAAvatar = playerAAvatar,
        playerBAvatar = playerBAvatar,
        ruleLabel = ruleLabel.trim(),
        reserved = reserved,
        liveChannels = liveUrl.map { MatchLiveChannel(it.liveName, it.liveUrl, it.isFree) },
        playerAEnName = playerAEnName.trim(),
        playerBEnName = playerBEnName.trim(),
        hasLive = hasLive,
        hasReplay = hasReplay,
        liveStarted = liveStarted,
        relativeTimeLabel = startTime.matchRelativeTimeLabel(),
        replayCoverPath = replayCoverPath,
    )

private fun DateCursorRequest.cursorDateOrNull(): String? =
    when (this) {
        DateCursorRequest.Initial -> null
        is DateCursorRequest.Earlier -> cursorDate.trim()
        is DateCursorRequest.Later -> cursorDate.trim()
    }

/**
 * Earlier maps to "up" and Later to "down". Initial sends neither a cursor nor a direction.
 */
private fun DateCursorRequest.directionOrNull(): String? =
    when (this) {
        DateCursorRequest.Initial -> null
        is DateCursorRequest.Earlier -> "up"
        is DateCursorRequest.Later -> "down"
    }

/**
 * Blank or whitespace-only cursors become null, so they are never sent as empty strings.
 */
private fun String?.normalizedCursor(): String? =
    this?.trim()?.takeIf { it.isNotEmpty() }

fun MatchScheduleItemResp.toMatchSummary(
    date: String = startTime.matchDateOrEmpty(),
): MatchSummary =
    MatchSummary(
        battleCanonicalId,
        eventShortName.ifBlank { eventName },
        battleTitleLabel.ifBlank { eventShortName.ifBlank { eventName } },
        date,
        timeLabel.ifBlank { startTime.matchTimeOrEmpty() },
        startTime,
        stageName.ifBlank { roundName },
        playerACanonicalId,
        playerAName,
        playerAName.take(1),
        scoreA,
        playerBCanonicalId,
        playerBName,
        playerBName.take(1),
        scoreB,
        fetchingScore,
        matchStatus.toStatusText(),
        matchStatus.toDomainStatus(),
        liveUrl.joinToString(" · ") { it.bitrateName },
        playerAAvatar = playerAAvatar,
        playerBAvatar = playerBAvatar,
        ruleLabel = ruleLabel.trim().ifBlank { rule.trim() },
        reserved = reserved || userBattleReservationId.isNotBlank(),
        liveChannels = liveUrl.map { MatchLiveChannel(it.bitrateName, it.liveUrl, it.isFree) },
        playerAEnName = playerAEnName.trim(),
        playerBEnName = playerBEnName.trim(),
        strengthScoreA = strengthScoreA,
        strengthScoreB = strengthScoreB,
        hasLive = hasLive,
        hasReplay = hasReplay,
        liveStarted = liveStarted,
        relativeTimeLabel = startTime.matchRelativeTimeLabel(),
        replayCoverPath = replayCoverPath,
    )

/**
 * Returns the first ten characters after trimming, e.g. "2024-03-05" from "2024-03-05 19:30", or
 * "" when they are not a real calendar date.
 */
fun String.matchDateOrEmpty(): String {
    val datePart = trim().take(DATE_LENGTH)
    if (!ISO_DATE_REGEX.matches(datePart)) return ""
    // Strict parsing rejects dates like 2024-02-30 that still fit the pattern.
    val parsed = runCatching {
        // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat(ISO_DATE_PATTERN, Locale.US).apply { isLenient = false }.parse(datePart)
    }.getOrNull()
    return if (parsed == null) "" else datePart
}

/**
 * Example: "2024-03-05T19:30:00" gives "19:30". The date part is not validated here, and anything
 * shorter than 16 characters gives "".
 */
fun String.matchTimeOrEmpty(): String {
    val value = trim()
    if (value.length < DATE_TIME_MIN_LENGTH) return ""
    return value.substring(TIME_START_INDEX, TIME_END_INDEX)
        .takeIf { ISO_TIME_REGEX.matches(it) }
        ?: ""
}

/**
 * Example: "2024-03-05 19:30:00" gives "03-05 19:30" unless that day is today or tomorrow, which
 * get the word labels instead. Any malformed, too short or impossible date or time yields ""
 * rather than a partial label.
 */
fun String.matchRelativeTimeLabel(): String {
    val value = trim()
    if (value.length < DATE_LENGTH) return ""
    val datePart = value.take(DATE_LENGTH)
    if (value.length < DATE_TIME_MIN_LENGTH) return ""
    // The character at index 10 is never checked, so both "2024-03-05T19:30" and "2024-03-05
    // 19:30" are accepted.
    val timePart = value.substring(TIME_START_INDEX, TIME_END_INDEX)
    if (!ISO_DATE_REGEX.matches(datePart)) return ""
    if (!ISO_TIME_REGEX.matches(timePart)) return ""
    val date = runCatching {
        SimpleDateFormat(ISO_DATE_PATTERN, Locale.US).apply { isLenient = false }.parse(datePart)
    }.getOrNull() ?: return ""
    val now = Calendar.getInstance()
    // Both days are pinned to noon so the day difference is not skewed by DST shifts.
    val today = Calendar.getInstance().apply {
        timeInMillis = now.timeInMillis
        set(Calendar.HOUR_OF_DAY, 12)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    val target = Calendar.getInstance().apply {
        time = date
        set(Calendar.HOUR_OF_DAY, 12)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
    // A past date gives a negative difference, so yesterday and earlier fall through to the
    // month-day branch just like later dates do.
    val dayDiff = ((target.timeInMillis - today.timeInMillis) / 86_400_000L).toInt()
    val dayLabel = when (dayDiff) {
        0 -> "今天"
        1 -> "明天"
        else -> datePart.substring(5, 10)
    }
    return "$dayLabel $timePart"
}

private fun MatchDetailResp.toDomain(requestedMatchId: String): MatchDetail {
    val status = matchStatus.toDomainStatus()
    val eventDisplayName = eventShortName.trim().ifBlank { eventName.trim() }
    // With no server title, this joins the event and stage with " · " and skips whichever is
    // blank.
    val title = battleTitleLabel.ifBlank {
        listOf(eventDisplayName, stageName.ifBlank { roundName })
            .filter { it.isNotBlank() }
            .joinToString(" · ")
    }
    val playerA = MatchPlayerProfile(
        playerACanonicalId,
        playerAName,
        playerAAvatar,
        playerAEnName,
        playerANationality,
        playerAFlagUrl,
        initial = playerAName.take(1),
        strengthScore = strengthScoreA,
    )
    val playerB = MatchPlayerProfile(
        playerBCanonicalId,
        playerBName,
        playerBAvatar,
        playerBEnName,
        playerBNationality,
        playerBFlagUrl,
        initial = playerBName.take(1),
        strengthScore = strengthScoreB,
    )
    // Copying the property into a local lets the null check below smart-cast it for the member
    // reads.
    val room = room
    // Joining needs all four: a room, a non-blank group id, room status 1 and the server's own
    // flag.
    val canJoinRoom = room != null && room.timGroupId.isNotBlank() && room.status == 1 && room.canJoin
    // The requested id is used when the response omits its own.
    return MatchDetail(
        battleCanonicalId.ifBlank { requestedMatchId },
        title,
        "",
        eventCanonicalId,
        eventCoverUrl.trim(),
        eventDisplayName,
        stageName.ifBlank { roundName },
        liveNo,
        startTimeLabel.ifBlank { startTime },
        timeLabel,
        startTime.trim(),
        ruleLabel.ifBlank { rule },
        updateTime,
        status == MatchStatus.Live || status == MatchStatus.InProgress,
        hasLive,
        hasReplay,
        liveStarted,
        reserved,
        replayUrl.map { it.trim() }.filter { it.isNotBlank() },
        playerA,
        playerB,
        scoreA,
        scoreB,
        fetchingScore,
        status,
        refereeName.takeIf { it.isNotBlank() },
        refereeEnName.trim(),
        refereeAvatar,
        canJoinRoom,
        room?.roomId ?: "",
        room?.timGroupId ?: "",
        liveUrl.map { MatchLiveChannel(it.bitrateName.trim(), it.liveUrl.trim(), it.isFree) },
        progressStats = toProgressStats(),
        support = support?.toDomainSupport() ?: MatchSupport(),
    )
}

private fun BattleSupportDto.toDomainSupport(): MatchSupport =
    MatchSupport(
        playerASupportCount,
        playerBSupportCount,
        playerASupportRate,
        playerBSupportRate,
        // The server sends a placeholder id when the user has not picked a side.
        supportedPlayerId?.trim()?.takeIf { it.isNotBlank() && it != SUPPORT_DEFAULT_PLACEHOLDER },
        supportEnabled,
    )

private fun MatchDetailResp.toProgressStats(): List<MatchProgressStat> =
    when (gameType.toMatchPlayerStatGameType()) {
        MatchPlayerStatGameType.ChineseNineBall -> listOf(
            MatchProgressStat(MatchProgressStatType.BigGold, daJinA, daJinB),
            MatchProgressStat(MatchProgressStatType.SmallGold, xiaoJinA, xiaoJinB),
        )
        // Unknown game types show the eight-ball counters.
        MatchPlayerStatGameType.ChineseEightBall,
        MatchPlayerStatGameType.Unknown -> listOf(
            MatchProgressStat(MatchProgressStatType.BreakAndRun, kaiqiuqingtaiA, kaiqiuqingtaiB),
            MatchProgressStat(MatchProgressStatType.RunOut, jieqingA, jieqingB),
        )
    }

private fun MatchTimelineItemResp.toDomainOrNull(): MatchLiveEvent? {
    // An entry with every text field blank carries nothing to show and is dropped.
    if (battleTimelineId.isBlank() && eventTimeText.isBlank() && logType.isBlank() && detail.isBlank()) {
        return null
    }
    // Without a server id the key becomes "logOrder:time:type:detail", so two identical entries
    // with the same order share a key.
    val eventId = battleTimelineId.ifBlank {
        listOf(logOrder.toString(), eventTimeText, logType, detail).joinToString(":")
    }
    return MatchLiveEvent(
        eventId,
        eventTimeText,
        logType,
        detail,
        logType == MATCH_FINISH_LOG_TYPE,
    )
}

private fun PlayerEventBattleGroupResp.toPlayerEventBattleGroup(): PlayerEventBattleGroup {
    val playerId = playerCanonicalId.trim()
    val eventBattles = battles.mapNotNull { it.toPlayerEventBattle() }
    // The name comes from the first battle that lists this player on either side with a non-blank
    // name. Otherwise it is "".
    val playerName = eventBattles.firstNotNullOfOrNull { battle ->
        when (playerId) {
            battle.leftPlayerId -> battle.leftPlayerName
            battle.rightPlayerId -> battle.rightPlayerName
            else -> null
        }?.takeIf { it.isNotBlank() }
    } ?: ""
    return PlayerEventBattleGroup(playerId, playerName, eventBattles)
}

private fun BattleScheduleV2ItemResp.toPlayerEventBattle(): PlayerEventBattle? {
    val battleId = battleCanonicalId.trim()
    // Battles without an id are dropped rather than shown with an empty key.
    if (battleId.isBlank()) return null
    return PlayerEventBattle(
        battleId,
        formatPlayerEventStartTime(startTime, timeLabel),
        listOf(
            eventShortName.trim().ifBlank { eventName.trim() },
            stageName.trim().ifBlank { roundName.trim() },
        ).filter { it.isNotBlank() }.joinToString(" · "),
        playerACanonicalId.trim(),
        playerAName.trim(),
        playerAAvatar.trim(),
        playerBCanonicalId.trim(),
        playerBName.trim(),
        playerBAvatar.trim(),
        scoreA,
        scoreB,
        fetchingScore,
        matchStatus.toDomainStatus(),
        statusLabel.trim(),
    )
}

/**
 * Example: start "2024-03-05 19:30:00" with label "20:00" gives "03-05 20:00". A valid label wins
 * over the start time. If neither part is usable, the trimmed raw start time is returned, possibly
 * empty. The date here is only pattern-checked, not strictly parsed.
 */
private fun formatPlayerEventStartTime(startTime: String, timeLabel: String): String {
    val value = startTime.trim()
    val datePart = value.take(DATE_LENGTH)
        .takeIf { ISO_DATE_REGEX.matches(it) }
        ?.substring(5, 10)
        ?: ""
    val labelTime = timeLabel.trim().takeIf { ISO_TIME_REGEX.matches(it) } ?: ""
    val startTimePart = value.takeIf { it.length >= DATE_TIME_MIN_LENGTH }
        ?.substring(TIME_START_INDEX, TIME_END_INDEX)
        ?.takeIf { ISO_TIME_REGEX.matches(it) }
        ?: ""
    return listOf(datePart, labelTime.ifBlank { startTimePart })
        .filter { it.isNotBlank() }
        .joinToString(" ")
        .ifBlank { value }
}

/**
 * Unknown codes count as finished, while toStatusText gives them an empty label, so the two can
 * disagree for codes outside 0..4.
 */
private fun Int.toDomainStatus(): MatchStatus =
    when (this) {
        0 -> MatchStatus.Upcoming
        1 -> MatchStatus.Live
        2 -> MatchStatus.InProgress
        3 -> MatchStatus.Replay
        4 -> MatchStatus.Finished
        else -> MatchStatus.Finished
    }

private fun Int.toStatusText(): String =
    when (this) {
        0 -> "未开始"
        1 -> "直播中"
        2 -> "进行中"
        3 -> "看回放"
        4 -> "已结束"
        else -> ""
    }
