// Part of the stand-in for the app's backend server (see StubServer.kt): events, battles, players,
// rankings and unified search, with per-user reservations, supports and player follows.
package stubserver

import kotlinx.serialization.json.JsonObject
import java.time.format.DateTimeFormatter

private val STATUS = listOf("未开始", "直播中", "进行中", "回放", "已结束")
private val WEEK = listOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
private val GAME_NAME = mapOf("CHINESE_EIGHT_BALL" to "中式八球", "CHINESE_NINE_BALL" to "中式九球")
private val HM = DateTimeFormatter.ofPattern("HH:mm")
private val MD = DateTimeFormatter.ofPattern("MM月dd日")
private val MDHM = DateTimeFormatter.ofPattern("MM-dd HH:mm")

private fun JsonObject.id() = s("battleCanonicalId")
private fun List<JsonObject>.by(k: String, v: String?) = firstOrNull { v != null && it.s(k) == v }

fun Store.battles() = seed.objs("battles").sortedWith(compareBy({ it.s("startTime") }, { it.id() }))
fun Store.battle(id: String) = seed.objs("battles").by("battleCanonicalId", id.trim())
fun roomOf(b: JsonObject) = "room-" + b.id()
private fun Store.event(id: String?) = seed.objs("events").by("eventCanonicalId", id)
private fun Store.player(id: String?) = seed.objs("players").by("playerCanonicalId", id)
private fun Store.group(id: String?) = seed.objs("groups").by("eventGroupId", id)

/** 1 if [pid] is player A of [b], 2 if player B, else 0. */
private fun side(b: JsonObject, pid: String) = when (pid) { b.s("playerACanonicalId") -> 1; b.s("playerBCanonicalId") -> 2; else -> 0 }
private fun won(b: JsonObject, side: Int) = b.i("matchStatus") >= 3 && if (side == 1) b.i("scoreA") > b.i("scoreB") else b.i("scoreB") > b.i("scoreA")

/** A battle in the shape of every battle DTO at once (MatchScheduleItemResp, BattleScheduleV2ItemResp, SearchBattleItemResp, MatchDetailResp). */
fun Store.battleJson(b: JsonObject, u: User?, detail: Boolean = false): JsonObject {
    val id = b.id(); val e = event(b.s("eventCanonicalId")); val st = b.i("matchStatus"); val t = dt(b.s("startTime")); val res = u?.reservations?.get(id)
    val short = e.s("eventShortName").ifEmpty { e.s("eventName") }
    val players = listOf("A", "B").flatMap { x ->
        val p = player(b.s("player${x}CanonicalId"))
        listOf("player${x}Name" to p.s("playerName"), "player${x}EnName" to p.s("enName"), "player${x}Avatar" to p.s("avatarUrl"), "player${x}Nationality" to p.s("nationality"),
            "player${x}FlagUrl" to p.s("flagUrl"), "tqPlayer${x}Id" to b.s("player${x}CanonicalId"), "player${x}Id" to b.s("player${x}CanonicalId"))
    }
    val o = b.merge(*players.toTypedArray(),
        "eventName" to e.s("eventName"), "eventShortName" to short, "eventCoverUrl" to e.s("coverUrl"), "gameType" to e.s("gameType"),
        "stageName" to seed.objs("stages").by("stageCanonicalId", b.s("stageCanonicalId")).s("stageName"),
        "scoreText" to "${b.i("scoreA")}:${b.i("scoreB")}", "isStart" to when (st) { 0 -> "0"; 1, 2 -> "1"; else -> "2" },
        "fetchingScore" to (st in 1..2), "liveStarted" to (st in 1..2), "statusLabel" to STATUS.getOrElse(st) { STATUS[4] }, "ruleLabel" to b.s("rule"),
        "timeLabel" to t?.format(HM).orEmpty(), "dateLabel" to t?.format(MD).orEmpty(), "weekDayLabel" to t?.let { WEEK[it.dayOfWeek.value - 1] }.orEmpty(),
        "startTimeLabel" to t?.format(MDHM).orEmpty(), "battleTitleLabel" to "$short ${b.s("roundName")}".trim(), "updateTime" to b.s("startTime"),
        "reserved" to (res != null), "userBattleReservationId" to res?.first.orEmpty(), "reservedAt" to res?.second.orEmpty(),
        "hot" to b.i("hot") + supports[id].orEmpty().size + presence[id].orEmpty().size,
        "tqBattleId" to id, "battleId" to id, "eventId" to b.s("eventCanonicalId"), "stageId" to b.s("stageCanonicalId"),
        drop = setOf("replayUrl"),
    )
    if (!detail) return o
    return o.merge("replayUrl" to (b["replayUrl"] ?: emptyList<String>()), "support" to supportDto(b, u),
        "room" to obj("roomId" to roomOf(b), "timGroupId" to "grp-$id", "status" to if (st in 1..2) 1 else 2, "canJoin" to (u != null && st in 1..2)))
}

private fun Store.supportDto(b: JsonObject, u: User?): JsonObject {
    val m = supports[b.id()].orEmpty()
    val a = m.values.count { it == b.s("playerACanonicalId") }; val total = m.size
    val ra = if (total == 0) 0 else Math.round(a * 100.0 / total).toInt()
    return obj("playerASupportCount" to a, "playerBSupportCount" to total - a, "playerASupportRate" to ra, "playerBSupportRate" to if (total == 0) 0 else 100 - ra,
        "supportedPlayerId" to u?.let { m[it.id] }, "supportEnabled" to (b.i("matchStatus") in 0..2))
}

private fun Store.eventItem(e: JsonObject) = e.merge("inProgress" to (e.s("status") == "1"), "finished" to (e.s("status") == "2"),
    "locationLabel" to listOf("province", "city", "venue").map { e.s(it) }.filter { it.isNotBlank() }.joinToString(" "),
    "seriesName" to seed.objs("series").by("seriesId", e.s("seriesId")).s("seriesName"))

private fun Store.bestRank(pid: String, gameType: String? = null) = seed.objs("seasonRanks")
    .filter { it.s("playerCanonicalId") == pid && (gameType == null || group(it.s("eventGroupId")).s("gameType") == gameType) }
    .minWithOrNull(compareBy<JsonObject> { it.i("rankNo") }.thenByDescending { it.i("eventYear") })
    ?.let { r -> group(r.s("eventGroupId")).let { g -> obj("rankNo" to r.i("rankNo"), "playerName" to player(pid).s("playerName"), "eventYear" to r.i("eventYear"),
        "gameType" to g.s("gameType"), "eventGroupId" to g.s("eventGroupId"), "eventGroupName" to g.s("groupName")) } }

private fun Store.followDto(p: JsonObject, u: User?) = u?.follows?.get(p.s("playerCanonicalId")).let { f ->
    obj("userPlayerFollowId" to f?.first.orEmpty(), "playerCanonicalId" to p.s("playerCanonicalId"), "playerName" to p.s("playerName"), "enName" to p.s("enName"),
        "playerAvatarUrl" to p.s("avatarUrl"), "followTime" to f?.second.orEmpty(), "nationality" to p.s("nationality"), "flagUrl" to p.s("flagUrl"))
}

private fun Store.careers(p: JsonObject?) = obj("playerCanonicalId" to p.s("playerCanonicalId"), "playerName" to p.s("playerName"), "enName" to p.s("enName"),
    "avatarUrl" to p.s("avatarUrl"), "eightBallCareer" to p?.get("eightBallCareer"), "nineBallCareer" to p?.get("nineBallCareer"))

private fun Store.rankRow(r: JsonObject) = player(r.s("playerCanonicalId")).let { p -> r.merge("playerName" to p.s("playerName"), "avatarUrl" to p.s("avatarUrl"), drop = setOf("eventYear", "eventGroupId", "eventCanonicalId")) }

fun Store.matchRoutes() {
    post("event/page") { c ->
        c.page(seed.objs("events").filter { c.n("eventYear") <= 0 || it.i("seasonYear") == c.n("eventYear") }.sortedByDescending { it.s("startTime") }) { eventItem(it) }
    }
    post("event/stage/list") { c -> seed.objs("stages").filter { it.s("eventCanonicalId") == c.s("eventCanonicalId") }.map { it.merge(drop = setOf("eventCanonicalId")) } }
    get("event/history/page") { c ->
        val sid = c.opt("seriesId")
        val all = seed.objs("champions").filter { sid == null || it.s("seriesId") == sid }.sortedByDescending { it.i("year") }
        obj("seriesId" to sid.orEmpty(), "seriesName" to seed.objs("series").by("seriesId", sid).s("seriesName"), "pageResult" to c.page(all) { ch ->
            ch.merge(*listOf("champion" to "championPlayerId", "runnerUp" to "runnerUpPlayerId", "third" to "thirdPlayerId").flatMap { (k, idKey) ->
                val p = player(ch.s(idKey))
                listOf((if (k == "third") "thirdPlaceName" else "${k}Name") to p.s("playerName"), "${k}AvatarUrl" to p.s("avatarUrl"))
            }.toTypedArray(), drop = setOf("seriesId"))
        })
    }
    get("event/group/list") { c -> seed.objs("groups").filter { g -> c.opt("gameType").let { it == null || g.s("gameType") == it } }.sortedBy { it.s("sortOrder") } }
    get("event/platform/list") { seed["platforms"] }
    get("event/tabs") { c ->
        val e = event(c.s("eventCanonicalId")) ?: fail("赛事不存在", 404)
        val id = e.s("eventCanonicalId")
        val hasBattles = seed.objs("battles").any { it.s("eventCanonicalId") == id }
        listOfNotNull(
            ("timeline" to "赛程时间").takeIf { seed.objs("timeline").any { it.s("eventId") == id } },
            ("match" to "比赛").takeIf { hasBattles }, ("schedule" to "赛程").takeIf { hasBattles },
            ("rank" to "排名").takeIf { seed.objs("eventRanks").any { it.s("eventCanonicalId") == id } },
            ("regulation" to "规程").takeIf { seed.objs("regulations").any { it.s("eventCanonicalId") == id } },
            ("history" to "历届").takeIf { seed.objs("champions").any { it.s("seriesId") == e.s("seriesId") } },
        ).map { obj("code" to it.first, "name" to it.second) }
    }
    get("event/timeline") { c ->
        val e = event(c.s("eventCanonicalId")) ?: fail("赛事不存在", 404)
        obj("brandName" to e.s("brandName"), "eventName" to e.s("eventName"), "enName" to e.s("enName"), "seasonYear" to e.i("seasonYear"),
            "timeline" to seed.objs("timeline").filter { it.s("eventId") == e.s("eventCanonicalId") }.sortedBy { it.s("startTime") }.groupBy { it.s("timelineDate") }
                .toSortedMap().map { (d, items) -> obj("timelineDate" to d, "items" to items) })
    }
    get("event/regulation/detail") { c ->
        val e = event(c.s("eventCanonicalId")) ?: fail("赛事不存在", 404)
        seed.objs("regulations").by("eventCanonicalId", e.s("eventCanonicalId")) ?: obj("id" to "", "eventCanonicalId" to e.s("eventCanonicalId"), "regulationHtml" to "", "mediaList" to emptyList<Any>())
    }

    get("battle/schedule/page") { c ->
        val all = battles().filter { b ->
            listOf("eventCanonicalId", "stageCanonicalId", "sourcePlatform").all { k -> c.opt(k).let { it == null || b.s(k) == it } } &&
                (c.s("hasLive") != "true" || b.b("hasLive")) && (c.s("hasReplay") != "true" || b.b("hasReplay"))
        }
        val key = { b: JsonObject -> b.s("startTime") + "|" + b.id() }
        val cursor = c.opt("cursorTime")?.let { it + "|" + c.s("cursorId") }
        val size = 20
        val list = when {
            cursor == null -> all.indexOfFirst { it.s("startTime") >= today() }.let { if (it < 0) all.size else it }
                .let { i -> all.drop(minOf((i - 5).coerceAtLeast(0), (all.size - size).coerceAtLeast(0))).take(size) }
            c.s("direction") == "up" -> all.filter { key(it) < cursor }.takeLast(size)
            else -> all.filter { key(it) > cursor }.take(size)
        }
        val groups = ArrayList<MutableList<JsonObject>>()
        // one group per event and day: the app puts each group under the date of its startTime
        list.forEach { b -> if (groups.lastOrNull()?.last()?.let { it.s("eventCanonicalId") == b.s("eventCanonicalId") && it.s("startTime").take(10) == b.s("startTime").take(10) } == true) groups.last() += b else groups += mutableListOf(b) }
        val up = list.firstOrNull()?.takeIf { f -> all.any { key(it) < key(f) } }
        val down = list.lastOrNull()?.takeIf { l -> all.any { key(it) > key(l) } }
        obj("records" to groups.map { g ->
            val e = event(g[0].s("eventCanonicalId"))
            obj("eventCanonicalId" to e.s("eventCanonicalId"), "eventName" to e.s("eventName"), "eventShortName" to e.s("eventShortName"),
                "startTime" to g[0].s("startTime"), "battleCount" to g.size, "battles" to g.map { battleJson(it, c.user) })
        }, "upCursorTime" to up?.s("startTime"), "upCursorId" to up?.id(), "downCursorTime" to down?.s("startTime"), "downCursorId" to down?.id())
    }
    post("battle/schedule/page") { c ->
        val all = battles().filter { b -> listOf("eventCanonicalId", "stageCanonicalId").all { k -> c.opt(k).let { it == null || b.s(k) == it } } }
        dateCursorPage(all, c.opt("cursorDate"), c.opt("direction"), { battleJson(it, c.user) })
    }
    post("battle/reservation/page") { c ->
        val u = c.me()
        dateCursorPage(battles().filter { it.id() in u.reservations }, c.opt("cursorDate"), c.opt("direction"), { battleJson(it, u) })
    }
    get("battle/recommend/replay") { c -> battles().filter { it.b("hasReplay") && it.i("isRecommended") == 1 }.reversed().take(10).map { battleJson(it, c.user) } }
    post("battle/recommend/page") { c -> c.page(battles().filter { it.i("isRecommended") == 1 }.reversed()) { battleJson(it, c.user) } }
    post("battle/recommend/replay/page") { c ->
        c.page(battles().filter { b -> b.b("hasReplay") && c.opt("sourcePlatform").let { it == null || b.s("sourcePlatform") == it } }.reversed()) { battleJson(it, c.user) }
    }
    post("battle/player/event/list") { c ->
        val ids = c.list("playerCanonicalIds").map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        if (ids.isEmpty() || ids.size > 10) fail("球员数量需为1-10个")
        ids.map { pid ->
            obj("playerCanonicalId" to pid, "battles" to battles().filter { b ->
                side(b, pid) > 0 && b.s("eventCanonicalId") == c.s("eventCanonicalId") && c.opt("stageCanonicalId").let { it == null || b.s("stageCanonicalId") == it } &&
                    (c.opt("isStart") == null || battleJson(b, null).s("isStart") == c.s("isStart"))
            }.map { battleJson(it, c.user) })
        }
    }
    post("battle/detail") { c -> battle(c.s("battleCanonicalId"))?.let { battleJson(it, c.user, detail = true) } }
    post("battle/timeline/page") { c ->
        val logs = seed.objs("battleLogs").filter { it.s("battleCanonicalId") == c.s("battleCanonicalId") }.sortedBy { it.i("logOrder") }
        c.page(if (c.s("isAsc").equals("asc", true)) logs else logs.reversed()) { it.merge(drop = setOf("battleCanonicalId")) }
    }
    get("battle/joinAndTabs") { c ->
        val b = battle(c.s("battleCanonicalId")) ?: return@get obj("canJoin" to false, "tabs" to emptyList<Any>())
        val tabs = listOfNotNull("timeLine" to "直播", "data" to "数据", ("matchRecord" to "交手记录").takeIf { b.i("matchStatus") >= 3 }, "chatRoom" to "聊天室")
        obj("canJoin" to true, "tabs" to tabs.map { obj("code" to it.first, "name" to it.second) })
    }
    post("battle/reservation/toggle") { c ->
        val u = c.me(); val b = battle(c.s("battleCanonicalId")) ?: fail("比赛不存在", 404)
        if (u.reservations.remove(b.id()) == null) {
            if (b.i("matchStatus") >= 3) fail("比赛已结束，无法预约")
            u.reservations[b.id()] = nextId("BR") to nowTs()
        }
        obj("reserved" to (b.id() in u.reservations))
    }
    post("battle/support") { c ->
        val u = c.me(); val b = battle(c.s("battleCanonicalId")) ?: fail("比赛不存在", 404)
        val pid = c.s("playerCanonicalId").trim()
        if (side(b, pid) == 0) fail("该球员不在本场比赛中")
        if (b.i("matchStatus") !in 0..2) fail("比赛已结束，无法支持")
        val m = supports.getOrPut(b.id()) { LinkedHashMap() }
        if (m[u.id] != null && m[u.id] != pid) fail("每场比赛只能支持一位球员")
        m[u.id] = pid
        supportDto(b, u)
    }

    get("player/list") { c ->
        val k = c.opt("keyword"); val gt = c.opt("gameType")
        seed.objs("players").filter { p ->
            val pid = p.s("playerCanonicalId")
            (k == null || p.s("playerName").contains(k, true) || p.s("enName").contains(k, true)) &&
                (gt == null || bestRank(pid, gt) != null || seed.objs("battles").any { side(it, pid) > 0 && event(it.s("eventCanonicalId")).s("gameType") == gt })
        }.map { p -> obj("playerCanonicalId" to p.s("playerCanonicalId"), "playerName" to p.s("playerName"), "enName" to p.s("enName"), "avatarUrl" to p.s("avatarUrl"),
            "nationality" to p.s("nationality"), "flagUrl" to p.s("flagUrl"), "bestRank" to bestRank(p.s("playerCanonicalId"), gt)) }
    }
    post("player/stat") { c ->
        val p = player(c.s("playerCanonicalId")) ?: fail("球员不存在", 404)
        obj(*listOf("eightBallRadar", "eightBallCareer", "nineBallRadar", "nineBallCareer").map { it to p[it] }.toTypedArray())
    }
    post("player/stat/compare") { c ->
        val b = battle(c.s("battleCanonicalId"))
        obj("battleCanonicalId" to c.s("battleCanonicalId"), "eventCanonicalId" to b.s("eventCanonicalId"), "eventName" to event(b.s("eventCanonicalId")).s("eventName"),
            "gameType" to event(b.s("eventCanonicalId")).s("gameType"), "players" to if (b == null) emptyList() else listOf("A", "B").map { careers(player(b.s("player${it}CanonicalId"))) })
    }
    post("player/detail") { c ->
        val p = player(c.s("playerCanonicalId")) ?: fail("球员不存在", 404)
        val pid = p.s("playerCanonicalId")
        val recent = battles().filter { side(it, pid) > 0 && it.i("matchStatus") >= 3 }.reversed().take(5).joinToString(",") { if (won(it, side(it, pid))) "1" else "0" }
        p.merge("followed" to (c.user?.follows?.containsKey(pid) == true), "bestRank" to bestRank(pid), "recentBattleResults" to recent,
            drop = setOf("playerCanonicalId", "eightBallRadar", "eightBallCareer", "nineBallRadar", "nineBallCareer"))
    }
    post("player/follow/page") { c -> val u = c.me(); c.page(u.follows.keys.reversed().mapNotNull { player(it) }) { followDto(it, u) } }
    post("player/follow/toggle") { c ->
        val u = c.me(); val p = player(c.s("playerCanonicalId")) ?: fail("球员不存在", 404)
        val pid = p.s("playerCanonicalId")
        if (u.follows.remove(pid) == null) u.follows[pid] = nextId("PF") to nowTs()
        obj("followed" to u.follows.containsKey(pid))
    }
    post("battle/player/current") { c ->
        val pid = c.s("playerCanonicalId").trim()
        val mine = battles().filter { side(it, pid) > 0 }
        (mine.firstOrNull { it.i("matchStatus") in 1..2 } ?: mine.firstOrNull { it.i("matchStatus") == 0 })?.let { battleJson(it, c.user) }
    }
    post("battle/player/history/page") { c ->
        val pid = c.s("playerCanonicalId").trim(); val year = c.n("year"); val name = c.opt("playerName")
        val months = battles().filter { b ->
            side(b, pid) > 0 && (year <= 0 || b.s("startTime").startsWith("$year")) &&
                (name == null || listOf("A", "B").any { player(b.s("player${it}CanonicalId")).s("playerName").contains(name, true) })
        }.reversed().groupBy { it.s("startTime").take(7) }.toList()
        c.page(months) { (m, bs) ->
            obj("battleMonth" to m, "monthLabel" to "${m.takeLast(2).toInt()}月", "battles" to bs.map { b ->
                battleJson(b, c.user).merge("queriedPlayerSide" to side(b, pid), "queriedPlayerWin" to won(b, side(b, pid)))
            })
        }
    }

    post("rank/season/page") { c ->
        c.page(seed.objs("seasonRanks").filter { r -> (c.n("eventYear") <= 0 || r.i("eventYear") == c.n("eventYear")) && r.s("eventGroupId") == c.s("eventGroupId") }
            .sortedBy { it.i("rankNo") }) { rankRow(it) }
    }
    post("rank/event/page") { c -> c.page(seed.objs("eventRanks").filter { it.s("eventCanonicalId") == c.s("eventCanonicalId") }.sortedBy { it.i("rankNo") }) { rankRow(it) } }
    get("rank/player/history") { c ->
        seed.objs("seasonRanks").filter { it.s("playerCanonicalId") == c.s("playerCanonicalId") && (c.n("eventYear") <= 0 || it.i("eventYear") == c.n("eventYear")) }
            .groupBy { group(it.s("eventGroupId")).s("gameType") }.map { (gt, rows) ->
                obj("gameType" to gt, "gameTypeName" to GAME_NAME[gt].orEmpty(), "rankItems" to rows.map { r ->
                    obj("eventGroupId" to r.s("eventGroupId"), "eventGroupName" to group(r.s("eventGroupId")).s("groupName"), "rankNo" to r.i("rankNo"))
                })
            }
    }

    get("search/keyword/page") { c ->
        val k = c.s("keyword").trim(); val type = c.s("queryType").ifBlank { "COMPREHENSIVE" }
        fun want(t: String) = type == "COMPREHENSIVE" || type == t
        fun hit(o: JsonObject, vararg keys: String) = k.isNotEmpty() && keys.any { o.s(it).contains(k, true) }
        fun contentPage(video: Int) = c.page(contentList(video, null).filter { hit(it.o, "title", "topicTags", "authorNickname") }) { contentItem(it, c.user) }
        obj("queryType" to type,
            "newsPage" to if (want("NEWS")) contentPage(0) else null,
            "videoPage" to if (want("VIDEO")) contentPage(1) else null,
            "eventPage" to if (want("EVENT")) c.page(seed.objs("events").map { eventItem(it) }.filter { hit(it, "eventName", "enName", "brandName", "seriesName") }) { it } else null,
            "playerPage" to if (want("PLAYER")) c.page(seed.objs("players").filter { hit(it, "playerName", "enName") }) { followDto(it, c.user) } else null,
            "battlePage" to if (want("BATTLE")) c.page(battles().reversed().map { battleJson(it, c.user) }.filter { b ->
                hit(b, "eventName", "eventShortName", "playerAName", "playerBName") && when (c.s("battleType")) {
                    "LIVE" -> b.b("hasLive") && b.i("matchStatus") in 1..2
                    "REPLAY" -> b.b("hasReplay")
                    else -> true
                }
            }) { it } else null)
    }
}
