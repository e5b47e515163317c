/*
 * Builds in-memory match details and career stats for the fake repositories. All display text is
 * picked between Chinese and English from the default locale at the moment of each call.
 * buildFakeMatchDetail returns a hand-written detail for the id "m_3". For any other id it derives
 * a generic detail from the summary's names, date, time, status and scores, and fills the rest
 * with fixed sample data. fakeEightBallCareer returns one of two fixed stat sets chosen by seed,
 * and the generic stat rows repeat those same figures. Because localize reads the locale on every
 * call, a detail built before a locale change keeps its old language.
 */
package com.brivirio.billiard.core.data.repository

import java.util.Locale

/**
 * Only target.id decides the special case. Every summary with id "m_3" gets the same players, chat
 * and stats whatever its other fields hold, while title, series, stage and scores still come from
 * target.
 */
internal fun buildFakeMatchDetail(target: MatchSummary): MatchDetail {
    if (target.id == "m_3") {
        // These player ids are fixed strings, unlike the generic branch below, which derives them
        // from target.id.
        val leftProfile = MatchPlayerProfile(
            playerId = "p_chen_siming",
            name = "陈思明",
            shortName = "陈",
            country = localize("中国", "China"),
            seed = localize("赛会 1 号种子", "No.1 Seed"),
            recentForm = localize("近10场 8胜2负", "Last 10 matches: 8W-2L"),
            winRate = localize("开球得分率 68%", "Break scoring rate 68%"),
            avatarLabel = "陈",
            highlight = localize("连续清台 2 次", "Cleared table 2 times")
        )
        val rightProfile = MatchPlayerProfile(
            playerId = "p_han_yu",
            name = "韩雨",
            shortName = "韩",
            country = localize("中国", "China"),
            seed = localize("赛会 3 号种子", "No.3 Seed"),
            recentForm = localize("近10场 7胜3负", "Last 10 matches: 7W-3L"),
            winRate = localize("开球得分率 62%", "Break scoring rate 62%"),
            avatarLabel = "韩",
            highlight = localize("防守成功率 81%", "Defense success rate 81%")
        )
        // This branch passes no status, referee or liveEvents, so those take whatever defaults
        // MatchDetail declares. isDataUpdating is set to true without looking at target.status.
        // Null scores become 0.
        return MatchDetail(
            id = target.id,
            title = target.title,
            content = localize(
                "九球中国公开赛女子组半决赛，双方状态接近，比分持续胶着。",
                "Women's semifinal of the China Open 9-Ball. Both players are in similar form and the score is tight."
            ),
            series = target.series,
            stage = target.stage,
            venue = localize("上海卢湾体育馆 · 1号台", "Shanghai Luwan Stadium · Table 1"),
            scheduleText = localize("2026-05-17 21:30 开赛", "Starts at 2026-05-17 21:30"),
            raceFormat = localize("11局6胜", "Race to 6 (Bo11)"),
            updateNotice = localize("数据更新中 · 30 秒前", "Updating data · 30 sec ago"),
            isDataUpdating = true,
            leftPlayer = leftProfile,
            rightPlayer = rightProfile,
            leftScore = target.leftScore ?: 0,
            rightScore = target.rightScore ?: 0,
            progressStats = listOf(
                MatchProgressStat(MatchProgressStatType.BigGold, 6, 4),
                MatchProgressStat(MatchProgressStatType.SmallGold, 3, 2)
            ),
            chatMessages = listOf(
                MatchChatMessage("c1", localize("战术白板", "Tactics Board"), localize("陈思明接发做得更主动，控制母球位置很稳。", "Chen is more proactive on return and controls cue-ball position very well.")),
                MatchChatMessage("c2", localize("路过的球迷", "Passing Fan"), localize("最后几颗球别手软啊，这种局一念之差。", "No mistakes on the final balls. One thought can change this frame.")),
                MatchChatMessage("c3", localize("技术分析党", "Analysis Nerd"), localize("我押陈思明再拿一局，纯属直觉。", "I bet Chen takes one more rack, just a gut feeling.")),
                MatchChatMessage("c4", localize("萌新发问", "Newbie"), localize("韩雨如果打进这杆组合球，气势就回来了。", "If Han pots this combo, momentum swings back.")),
                MatchChatMessage("c5", localize("资深裁判粉", "Referee Fan"), localize("两人心理素质都好，关键球手不抖。", "Both are mentally strong and steady on key shots.")),
                MatchChatMessage("c6", localize("二台观众", "Table-2 Viewer"), localize("弹幕别吵架，专心看球。", "Let's stop arguing in chat and watch the game.")),
                MatchChatMessage("c7", localize("弹幕护体", "Danmu Guard"), localize("这局打完中场休息吗？想吃点东西。", "Is there a break after this rack? I want snacks.")),
                MatchChatMessage("c8", localize("铁杆粉丝", "Die-hard Fan"), localize("官方能不能多给几个机位回放，想看下塞。", "Can we get more camera-angle replays? Want to check the side spin.")),
                MatchChatMessage("c9", localize("休闲一局", "Casual Watcher"), localize("不管谁赢，这场已经值回票价了。", "No matter who wins, this match is worth it.")),
                MatchChatMessage("c10", localize("广州阿杰", "AJ from Guangzhou"), localize("刚才那杆借下球太强了，我反复看了五遍。", "That last rail-first shot was amazing, I replayed it five times.")),
                MatchChatMessage("c11", localize("看球不吃宵夜", "No Midnight Snack"), localize("手机电量告急，谁有充电宝借个图（开玩笑）。", "My battery is dying, anyone lend a power bank? (just kidding).")),
                MatchChatMessage("c12", localize("佛系围观", "Chill Viewer"), localize("九球就是刺激，一眨眼比分又变了。", "9-ball is thrilling, score changes in a blink."))
            ),
            statRows = listOf(
                MatchPlayerStatRow("s1", localize("赛季胜率", "Season win rate"), "71%", "66%", MatchStatHighlight.Left),
                MatchPlayerStatRow("s2", localize("进攻成功率", "Attack success rate"), "58%", "69%", MatchStatHighlight.Right),
                MatchPlayerStatRow("s3", localize("防守成功率", "Defense success rate"), "63%", "60%", MatchStatHighlight.Left)
            ),
            menuActions = listOf(
                MatchMenuAction("subscribe", localize("订阅提醒", "Subscribe"), localize("开赛 / 关键局推送", "Kickoff / key-rack alerts")),
                MatchMenuAction("share", localize("分享比赛", "Share match"), localize("发送给球友或群聊", "Send to friends or groups")),
                MatchMenuAction("feedback", localize("反馈问题", "Report issue"), localize("比分或直播源异常", "Score or stream issue"))
            )
        )
    }

    // isLive feeds both updateNotice and isDataUpdating, so the notice text and the flag always
    // agree in this branch.
    val isLive = target.status == MatchStatus.Live
    // Non-live matches show the summary's time, or "--:--" when it is blank. For example, a blank
    // time gives "Updated · --:--" under a non-Chinese locale.
    val updateText = if (isLive) {
        localize("数据更新中 · 1 分钟前", "Updating data · 1 min ago")
    } else {
        localize(
            "已更新 · ${target.time.ifBlank { "--:--" }}",
            "Updated · ${target.time.ifBlank { "--:--" }}"
        )
    }
    // scheduleText drops blank parts before joining. Date "05-17" with a blank time gives "05-17"
    // with no trailing space, and two blank fields give an empty string. Player ids are target.id
    // plus "_left" or "_right". avatarLabel falls back to the first character of the full name
    // when the short name is blank, and is empty if both are blank. Chat and stat row ids carry
    // the target.id prefix, so they differ between matches. Menu action ids are the same fixed
    // keys in both branches. Null scores become 0.
    return MatchDetail(
        id = target.id,
        title = target.title,
        content = localize("${target.title} - 比赛详情内容占位，后续接入真实赛程与比分", "${target.title} - Match detail placeholder, real schedule and scores will be integrated later"),
        series = target.series,
        stage = target.stage,
        venue = localize("主赛场", "Main venue"),
        scheduleText = listOf(target.date, target.time).filter { it.isNotBlank() }.joinToString(" "),
        raceFormat = target.statusText,
        updateNotice = updateText,
        isDataUpdating = isLive,
        leftPlayer = MatchPlayerProfile(playerId = "${target.id}_left", target.leftPlayer, shortName = target.leftShortName, country = localize("中国", "China"), seed = localize("赛会 1 号种子", "No.1 Seed"), winRate = localize("胜率 60%", "Win rate 60%"), recentForm = localize("近10场 6胜4负", "Last 10 matches: 6W-4L"), avatarLabel = target.leftShortName.ifBlank { target.leftPlayer.take(1) }, highlight = localize("本场表现稳定", "Stable performance this match")),
        rightPlayer = MatchPlayerProfile(playerId = "${target.id}_right", target.rightPlayer, shortName = target.rightShortName, country = localize("中国", "China"), seed = localize("赛会 3 号种子", "No.3 Seed"), winRate = localize("胜率 50%", "Win rate 50%"), recentForm = localize("近10场 5胜5负", "Last 10 matches: 5W-5L"), avatarLabel = target.rightShortName.ifBlank { target.rightPlayer.take(1) }, highlight = localize("关键球能力突出", "Excellent on key shots")),
        leftScore = target.leftScore ?: 0,
        rightScore = target.rightScore ?: 0,
        status = target.status,
        referee = localize("王建华", "Wang Jianhua"),
        liveEvents = listOf(
            MatchLiveEvent("e1", "21:40", localize("比赛结束", "Match finished"), localize("比分 11 比 6，李赫文 胜", "Final score 11-6, Li Hewen wins"), isFinish = true),
            MatchLiveEvent("e2", "21:34", localize("加分", "Point awarded"), localize("李赫文 得 1 分", "Li Hewen scores 1 pt")),
            MatchLiveEvent("e3", "21:28", localize("开球清台", "Break and Run"), localize("李赫文 得 1 分", "Li Hewen scores 1 pt")),
            MatchLiveEvent("e4", "21:22", localize("加分", "Point awarded"), localize("张磊 得 1 分", "Zhang Lei scores 1 pt")),
            MatchLiveEvent("e5", "21:15", localize("开球清台", "Break and Run"), localize("李赫文 得 1 分", "Li Hewen scores 1 pt"))
        ),
        progressStats = listOf(
            MatchProgressStat(MatchProgressStatType.BreakAndRun, 12, 9),
            MatchProgressStat(MatchProgressStatType.RunOut, 10, 8)
        ),
        chatMessages = listOf(
            MatchChatMessage("${target.id}_c1", localize("赛事观察员", "Match observer"), localize("${target.leftPlayer} 与 ${target.rightPlayer} 的对抗很有看点。", "${target.leftPlayer} vs ${target.rightPlayer} is very watchable.")),
            MatchChatMessage("${target.id}_c2", localize("围观群众", "Audience"), localize("这场节奏真快，比分咬得很紧。", "Fast pace and very close score."))
        ),
        statRows = listOf(
            MatchPlayerStatRow("${target.id}_s1", localize("场次数", "Matches"), "132", "90", MatchStatHighlight.Left),
            MatchPlayerStatRow("${target.id}_s2", localize("时长", "Duration"), "11830", "2260", MatchStatHighlight.Left),
            MatchPlayerStatRow("${target.id}_s3", localize("胜场", "Wins"), "100", "60", MatchStatHighlight.Left),
            MatchPlayerStatRow("${target.id}_s4", localize("败场", "Losses"), "32", "30", MatchStatHighlight.Left),
            MatchPlayerStatRow("${target.id}_s5", localize("得分", "Points"), "1555", "1013", MatchStatHighlight.Left),
            MatchPlayerStatRow("${target.id}_s6", localize("清台", "Clearance"), "512", "295", MatchStatHighlight.Left),
            MatchPlayerStatRow("${target.id}_s7", localize("接清", "Table Run"), "440", "260", MatchStatHighlight.Left),
            MatchPlayerStatRow("${target.id}_s8", localize("冠军数", "Champions"), "0", "2", MatchStatHighlight.Right),
            MatchPlayerStatRow("${target.id}_s9", localize("最高连胜", "Max Win Streak"), "11", "12", MatchStatHighlight.Right),
            MatchPlayerStatRow("${target.id}_s10", localize("最新连胜", "Current Streak"), "5", "3", MatchStatHighlight.Left),
            MatchPlayerStatRow("${target.id}_s11", localize("最高连冠", "Max Consecutive Titles"), "0", "1", MatchStatHighlight.Right)
        ),
        menuActions = listOf(
            MatchMenuAction("subscribe", localize("订阅提醒", "Subscribe"), localize("比赛状态变化提醒", "Notify on match status changes")),
            MatchMenuAction("share", localize("分享比赛", "Share match"), localize("发送给好友", "Send to friends")),
            MatchMenuAction("feedback", localize("反馈问题", "Report issue"), localize("提交比分/直播问题", "Report score/streaming issue"))
        )
    )
}

/**
 * Returns the first stat set only for seed 1 and the second for every other value, including 0 and
 * negatives. The generic detail's stat rows hold the same numbers, with the left column matching
 * seed 1 and the right column any other seed. Changing one place without the other makes the two
 * disagree.
 */
internal fun fakeEightBallCareer(seed: Int): PlayerEightBallCareer {
    return PlayerEightBallCareer(
        battleCount = if (seed == 1) 132 else 90,
        wins = if (seed == 1) 100 else 60,
        losses = if (seed == 1) 32 else 30,
        duration = if (seed == 1) 11830.0 else 2260.0,
        score = if (seed == 1) 1555 else 1013,
        clearance = if (seed == 1) 512 else 295,
        runClear = if (seed == 1) 440 else 260,
        championships = if (seed == 1) 0 else 2,
        highestWinStreak = if (seed == 1) 11 else 12,
        currentWinStreak = if (seed == 1) 5 else 3,
        highestConsecutiveChampionships = if (seed == 1) 0 else 1
    )
}

/**
 * Chooses zh whenever the default locale's language code begins with "zh", which covers Chinese
 * locales of any region. Every other language gets en.
 */
private fun localize(zh: String, en: String): String {
    val lang = Locale.getDefault().language
    return if (lang.startsWith("zh")) zh else en
}

/** The short name the fake repositories use for [localize]. */
internal fun t(zh: String, en: String): String = localize(zh, en)
