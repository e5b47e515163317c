// Part of the stand-in for the app's backend server (see StubServer.kt): in-memory state, routing,
// auth/session/user endpoints and the small ones (config, ads, help, feedback, IM, OSS, reports).
package stubserver

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong

class User(val id: String, var mobile: String, var nickname: String, var avatarUrl: String = "") {
    var wechat = ""; var inviteCode = ""; var regId = ""; var seenReplyId = 0L
    var deactApply = ""; var deactExec = ""; var muted = false
    val settings = HashMap(DEFAULT_SETTINGS)
    val likes = HashSet<String>()
    val favorites = LinkedHashMap<String, String>() // contentId -> time, oldest first
    val history = LinkedHashMap<String, String>()
    val follows = LinkedHashMap<String, Pair<String, String>>() // playerId -> (followId, time)
    val reservations = LinkedHashMap<String, Pair<String, String>>() // battleId -> (reservationId, time)
}

class Session(val id: String, val userId: String, val os: String, val app: String, val device: String, val loginTime: String) {
    var access = ""; var refresh = ""; var accessExp = 0L; var refreshExp = 0L; var lastRefresh = loginTime
}

class Call(val path: String, private val q: Map<String, String>, val body: JsonObject, val header: (String) -> String?, val session: Session?, val user: User?) {
    fun s(k: String): String = if (body.containsKey(k)) body[k].str() else q[k].orEmpty()
    fun opt(k: String): String? = s(k).trim().ifEmpty { null }
    fun n(k: String, d: Int = 0): Int = s(k).toDoubleOrNull()?.toInt() ?: d
    fun list(k: String): List<String> = (body[k] as? JsonArray)?.map { it.str() }.orEmpty()
    fun me(): User = user ?: throw Biz(401, "请先登录")
    fun <T> page(all: List<T>, defSize: Int = 10, extra: Map<String, Any?> = emptyMap(), f: (T) -> Any?) = page(all, n("pageNum", 1), n("pageSize", defSize), extra, f)
}

val DEFAULT_SETTINGS = mapOf("appPushNotify" to 1, "myAppointmentNotify" to 1, "replyToMeNotify" to 1, "notificationTimeLimit" to 1, "doNotDisturbTimeType" to 1, "notificationSound" to 1)
private val AUTH_FREE = setOf("sms/getCode", "login", "login/refreshToken")
private const val DEVICE_LIMIT = 3
private const val ACCESS_TTL = 2 * 3600L
private const val REFRESH_TTL = 30 * 24 * 3600L

class Store(val origin: String) {
    val seed: JsonObject = Json.parseToJsonElement(
        moveDates(Store::class.java.getResource("/seed.json")!!.readText().replace("{origin}", origin)),
    ) as JsonObject
    private val routes = HashMap<String, (Call) -> Any?>()
    private val ids = AtomicLong(1000)
    fun nextId(prefix: String = "") = prefix + ids.incrementAndGet()
    private fun token(kind: String) = kind + "-" + UUID.randomUUID().toString().replace("-", "")

    val users = LinkedHashMap<String, User>()
    val sessions = LinkedHashMap<String, Session>()
    private val kickedAccess = HashSet<String>()
    private val kickedRefresh = HashSet<String>()
    private val smsCodes = HashMap<String, Pair<String, Long>>()
    private val objects = HashMap<String, Pair<String, ByteArray>>()
    private val uploads = HashMap<String, String>()
    private val feedback = ArrayList<JsonObject>()
    val reports = ArrayList<JsonObject>()
    val shares = ArrayList<JsonObject>()
    private val messages = ArrayList<JsonObject>()
    private val roomSeq = HashMap<String, Long>()
    val presence = HashMap<String, MutableSet<String>>()
    val contents = LinkedHashMap<String, Content>()
    val supports = HashMap<String, LinkedHashMap<String, String>>() // battleId -> userId -> playerId
    val comments = LinkedHashMap<Long, Comment>()

    fun get(path: String, h: (Call) -> Any?) { routes["GET $path"] = h }
    fun post(path: String, h: (Call) -> Any?) { routes["POST $path"] = h }

    init {
        seed.objs("users").forEach { users[it.s("userId")] = User(it.s("userId"), it.s("mobile"), it.s("nickname"), it.s("avatarUrl")) }
        authRoutes(); miscRoutes(); contentRoutes(); matchRoutes()
    }

    /** The envelope bytes for one API call, or null for an unknown route. */
    fun dispatch(method: String, path: String, q: Map<String, String>, body: JsonObject, header: (String) -> String?): ByteArray? {
        val route = routes["$method $path"] ?: return null
        return synchronized(this) {
            try {
                val session = if (path in AUTH_FREE) null else auth(header("Authorization"))
                StubServer.envelope(200, "success", route(Call(path, q, body, header, session, session?.let { users[it.userId] })))
            } catch (b: Biz) {
                StubServer.envelope(b.code, b.message, null)
            }
        }
    }

    private fun auth(authorization: String?): Session? {
        val t = authorization?.removePrefix("Bearer")?.trim().orEmpty()
        if (t.isEmpty()) return null
        if (t in kickedAccess) fail("登录状态已失效，账号已退出登录", 401)
        val s = sessions.values.firstOrNull { it.access == t } ?: fail("登录已过期，请重新登录", 401)
        if (s.accessExp < System.currentTimeMillis()) fail("登录已过期，请重新登录", 401)
        return s
    }

    /** Makes the access tokens of [userId] (or of everyone) expired, so the next call gets 401 and the app refreshes. */
    fun expireAccessTokens(userId: String? = null) = synchronized(this) {
        sessions.values.filter { userId == null || it.userId == userId }.forEach { it.accessExp = 0 }
    }

    private fun issueTokens(s: Session) {
        val now = System.currentTimeMillis()
        s.access = token("at"); s.refresh = token("rt")
        s.accessExp = now + ACCESS_TTL * 1000; s.refreshExp = now + REFRESH_TTL * 1000
    }

    private fun loginVo(s: Session, newUser: Boolean) = users.getValue(s.userId).let { u ->
        obj("accessToken" to s.access, "expireIn" to ACCESS_TTL, "refreshToken" to s.refresh, "refreshExpireIn" to REFRESH_TTL,
            "userId" to u.id, "nickname" to u.nickname, "avatarUrl" to u.avatarUrl, "newUser" to newUser)
    }

    private fun endSession(s: Session, kicked: Boolean) {
        sessions.remove(s.id)
        if (kicked) { kickedAccess += s.access; kickedRefresh += s.refresh }
    }

    private fun checkMobile(m: String) = m.trim().also { if (!Regex("1\\d{10}").matches(it)) fail("手机号格式不正确") }

    private fun useSmsCode(mobile: String, code: String) {
        val (want, exp) = smsCodes[mobile] ?: fail("请先获取验证码")
        if (exp < System.currentTimeMillis()) fail("验证码已过期")
        if (want != code.trim()) fail("验证码错误")
        smsCodes.remove(mobile)
    }

    private fun issueSms(mobile: String): JsonObject {
        val code = (100000 + (Math.random() * 900000).toInt()).toString()
        smsCodes[mobile] = code to System.currentTimeMillis() + 5 * 60_000
        return obj("success" to true, "code" to code)
    }

    fun userDto(u: User) = obj(
        "userId" to u.id, "nickname" to u.nickname, "mobile" to u.mobile, "avatarUrl" to u.avatarUrl,
        "unreadRepliesCount" to repliesToMe(u).count { it.id > u.seenReplyId },
        "unreadFeedbackCount" to feedback.count { it.s("userId") == u.id && it.i("status") == 2 && !it.b("read") },
        "muted" to u.muted, "muteExpireDate" to null, "muteReason" to "", "banned" to false, "banExpireDate" to null, "banReason" to "",
        "deactivatePending" to u.deactApply.isNotEmpty(), "deactivateApplyTime" to u.deactApply, "deactivateExecuteTime" to u.deactExec,
        "wechatBound" to u.wechat.isNotEmpty(), "appleBound" to false,
    )

    private fun authRoutes() {
        post("sms/checkMobile") { c -> users.values.any { it.mobile == checkMobile(c.s("mobile")) } }
        post("sms/getCode") { c -> issueSms(checkMobile(c.s("mobile"))) }
        post("sms/getCodeByLoginUser") { c -> issueSms(c.me().mobile.ifEmpty { fail("账号未绑定手机号") }) }
        post("login") { c ->
            val u: User = when (c.s("authType")) {
                "sms" -> checkMobile(c.s("mobile")).let { m -> useSmsCode(m, c.s("smsCode")); users.values.firstOrNull { it.mobile == m } ?: newUser(m) }
                "oneClick" -> c.s("loginToken").removePrefix("jv-token:").takeIf { c.s("loginToken").startsWith("jv-token:") }
                    ?.let { m -> checkMobile(m).let { mm -> users.values.firstOrNull { it.mobile == mm } ?: newUser(mm) } } ?: fail("一键登录校验失败")
                "wechat" -> c.opt("code")?.let { code -> users.values.firstOrNull { it.wechat == code } ?: newUser("", c.s("nickname"), c.s("avatarUrl")).also { it.wechat = code } } ?: fail("微信授权失败")
                else -> fail("不支持的登录方式")
            }
            val isNew = u.id !in users
            val device = c.header("X-Device-Id").orEmpty()
            if (!isNew) sessions.values.filter { it.userId == u.id && it.device == device }.forEach { endSession(it, false) }
            if (sessions.values.count { it.userId == u.id } >= DEVICE_LIMIT) fail("登录设备已达上限，请先在其他设备退出登录", 10101)
            if (isNew) { users[u.id] = u; if (c.s("inviteCode").isNotBlank()) u.inviteCode = c.s("inviteCode").trim() }
            val s = Session(nextId("S"), u.id, c.header("X-OS-Version").orEmpty(), c.header("X-App-Version").orEmpty(), device, nowTs())
            issueTokens(s); sessions[s.id] = s
            loginVo(s, isNew)
        }
        post("login/refreshToken") { c ->
            val rt = c.s("refreshToken")
            if (rt in kickedRefresh) fail("账号已退出登录", 10102)
            val s = sessions.values.firstOrNull { it.refresh == rt && it.refreshExp > System.currentTimeMillis() } ?: fail("登录已过期，请重新登录", 401)
            issueTokens(s); s.lastRefresh = nowTs()
            loginVo(s, false)
        }
        get("login/devices") { c ->
            val me = c.me()
            sessions.values.filter { it.userId == me.id }.map {
                obj("sessionId" to it.id, "osVersion" to it.os, "appVersion" to it.app, "loginTime" to it.loginTime, "lastRefreshTime" to it.lastRefresh, "currentDevice" to (it === c.session))
            }
        }
        post("login/devices/remove") { c ->
            val me = c.me()
            val s = sessions[c.s("sessionId")]?.takeIf { it.userId == me.id } ?: fail("登录设备不存在")
            endSession(s, true); null
        }
        post("logout") { c -> c.session?.let { endSession(it, false) }; null }

        post("user/detail") { c -> userDto(c.me()) }
        post("user/updateUserInfo") { c ->
            val u = c.me()
            c.opt("newMobile")?.let { m ->
                val mobile = checkMobile(m)
                if (users.values.any { it.mobile == mobile && it !== u }) fail("该手机号已被其他账号使用")
                useSmsCode(mobile, c.s("smsCode")); u.mobile = mobile
            }
            c.opt("nickname")?.let { if (it.codePointCount(0, it.length) > 30) fail("昵称不能超过30个字符"); u.nickname = it }
            c.opt("avatarUrl")?.let { u.avatarUrl = it }
            c.opt("inviteCode")?.let { if (u.inviteCode.isEmpty()) u.inviteCode = it }
            true
        }
        post("user/deactivate") { c ->
            val u = c.me()
            useSmsCode(u.mobile, c.s("smsCode"))
            u.deactApply = nowTs(); u.deactExec = plusDays(7)
            obj("deactivatePending" to true, "applyTime" to u.deactApply, "executeTime" to u.deactExec, "coolingDays" to 7)
        }
        post("user/cancelDeactivate") { c -> c.me().let { it.deactApply = ""; it.deactExec = "" }; true }
    }

    private fun newUser(mobile: String, nickname: String = "", avatar: String = "") =
        nextId().let { id -> User(id, mobile, nickname.ifBlank { "球友" + (mobile.takeLast(4).ifEmpty { id }) }, avatar) }

    private fun settingsDto(u: User) = j(u.settings + ("doNotDisturbTimeText" to DND[u.settings["doNotDisturbTimeType"]].orEmpty()))
    private val DND = mapOf(1 to "23:00-07:00", 2 to "00:00-06:00", 3 to "22:00-08:00")

    fun getObject(path: String) = synchronized(this) { objects[path] }

    fun putObject(path: String, query: String?, type: String?, bytes: ByteArray): Boolean = synchronized(this) {
        val sig = query.orEmpty().split('&').firstOrNull { it.startsWith("sig=") }?.removePrefix("sig=")
        // Only "sig" is checked, and the "expires" value that oss/getPresignedUrl puts in the URL
        // is ignored, so a late PUT still succeeds here. The entry is also removed after the first
        // upload, so a second PUT to the same URL gets 403. A real presigned OSS or S3 URL does
        // the opposite: it is rejected once it expires, and it can be reused until then.
        if (sig == null || uploads[path] != sig) return false
        uploads.remove(path)
        objects[path] = (type ?: "application/octet-stream") to bytes
        true
    }

    private fun miscRoutes() {
        get("config/listConfigs") { seed["configs"] }
        post("ad/list") { c -> seed.objs("ads").filter { c.s("adType").let { t -> t.isBlank() || t == "ALL" || it.s("adType") == t } } }
        post("help/contact") { seed["helpContact"] }
        post("help/questions") { c -> seed.objs("questions").filter { q -> c.opt("helpQuestionCategoryId").let { it == null || q.s("helpQuestionCategoryId") == it } } }
        post("help/questions/search") { c ->
            val k = c.s("keyword").trim()
            if (k.isEmpty()) emptyList() else seed.objs("questions").filter { q ->
                listOf("question", "answerSummary", "answerContent", "helpQuestionCategoryName").any { q.s(it).contains(k, ignoreCase = true) }
            }
        }
        post("feedback/submit") { c ->
            val u = c.me()
            val content = c.s("content").trim().ifEmpty { fail("请填写反馈内容") }
            if (content.length > 500) fail("反馈内容不能超过500字")
            feedback += obj("userFeedbackId" to nextId("F"), "userId" to u.id, "feedbackType" to c.n("feedbackType").coerceIn(1, 4), "content" to content,
                "contactInfo" to c.opt("contactInfo"), "createTime" to nowTs(), "status" to 0)
            null
        }
        post("feedback/page") { c ->
            val u = c.me()
            val mine = feedback.filter { it.s("userId") == u.id }.reversed()
            c.page(mine, 20) { f ->
                f.merge("feedbackTypeName" to listOf("功能异常", "内容问题", "产品建议", "其他")[f.i("feedbackType") - 1],
                    "statusName" to listOf("待处理", "处理中", "已回复")[f.i("status")], "replyContent" to null, "replyTime" to null, drop = setOf("userId", "contactInfo"))
            }
        }
        post("report/submit") { c ->
            val u = c.me()
            val target = c.s("targetId").trim().ifEmpty { fail("举报对象不能为空") }
            if (c.n("targetType") !in 1..5) fail("举报对象类型不正确")
            if (c.n("reportType") !in 1..6) fail("请选择举报原因")
            val text = c.s("reportContent").trim()
            if (c.n("reportType") == 6 && text.isEmpty()) fail("请填写举报内容")
            if (text.codePointCount(0, text.length) > 100) fail("举报内容不能超过100字")
            reports += obj("reportId" to nextId("R"), "userId" to u.id, "targetId" to target, "targetType" to c.n("targetType"),
                "reportType" to c.n("reportType"), "reportContent" to text, "createTime" to nowTs())
            null
        }
        post("notification/setting/detail") { c -> settingsDto(c.me()) }
        post("notification/setting/update") { c ->
            val u = c.me()
            DEFAULT_SETTINGS.keys.forEach { k -> c.s(k).toIntOrNull()?.let { u.settings[k] = it } }
            null
        }
        post("notification/setting/reset") { c -> c.me().let { it.settings.putAll(DEFAULT_SETTINGS); settingsDto(it) } }
        post("oss/getPresignedUrl") { c ->
            c.me()
            val name = c.s("fileName").trim().ifEmpty { fail("文件名不能为空") }
            val type = c.s("fileType").trim().removePrefix(".").ifEmpty { fail("文件类型不能为空") }
            val module = c.s("moduleName").trim().ifEmpty { "user" }
            val res = c.s("resourcesType").trim().ifEmpty { "file" }
            val key = "$module/$res/$name.$type"
            val sig = token("sig"); uploads[key] = sig
            obj("presignedUrl" to "$origin/$key?expires=${System.currentTimeMillis() / 1000 + 900}&sig=$sig", "contentType" to "image/$type",
                "moduleName" to module, "resourcesType" to res, "fileKey" to key, "expiration" to 900, "uploadTip" to "请在15分钟内上传")
        }
        post("im/userSig") { c ->
            val u = c.me()
            val exp = System.currentTimeMillis() / 1000 + 7 * 24 * 3600
            obj("userSig" to "stub-sig:${u.id}:$exp", "expireDate" to exp)
        }
        post("im/bindRegId") { c -> c.me().regId = c.s("regId").trim(); null }
        post("im/room/enter") { c ->
            val u = c.me()
            val id = c.s("battleCanonicalId")
            if (battle(id) == null) fail("比赛不存在")
            presence.getOrPut(id) { LinkedHashSet() } += u.id
            null
        }
        post("im/message/validate") { c ->
            val u = c.me()
            val roomId = c.s("roomId")
            val b = battles().firstOrNull { roomOf(it) == roomId } ?: fail("聊天室不存在")
            if (b.i("matchStatus") !in 1..2) fail("聊天室已关闭")
            val text = c.s("content").trim().ifEmpty { fail("消息不能为空") }
            if (text.length > 250) fail("消息不能超过250字")
            if (seed["bannedWords"].let { it as? JsonArray }.orEmpty().any { text.contains(it.str()) }) fail("消息包含敏感词")
            val seq = (roomSeq[roomId] ?: 0) + 1
            roomSeq[roomId] = seq
            messages += obj("roomMessageId" to nextId("M"), "roomId" to roomId, "userId" to u.id, "nickname" to u.nickname, "avatarUrl" to u.avatarUrl,
                "content" to text, "msgType" to 1, "imMsgSeq" to seq, "sendTime" to nowTs())
            null
        }
        post("roomMsg/page") { c ->
            val all = messages.filter { it.s("roomId") == c.s("roomId") }.sortedBy { it.i("imMsgSeq") }
            c.page(if (c.s("isAsc").equals("asc", true)) all else all.reversed(), 50) { it }
        }
    }
}
