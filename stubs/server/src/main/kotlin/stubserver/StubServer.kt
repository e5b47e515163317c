/*
 * Stand-in for the app's backend server (the real one can't be had): a small working replacement
 * that the app's repositories can be pointed at through their base-URL setting. JDK HTTP server on
 * 127.0.0.1, state kept in memory and seeded from seed.json; every answer is computed from that
 * state and the request. Wire contract: ../shared/notes/parts/backend-api.md and the app's
 * Retrofit interfaces (core/network/api) and DTOs (core/network/dto).
 *
 * - Answers are HTTP 200 with {"code","msg","data"}; code 200 = success. 401 = missing (where login
 *   is needed), unknown or expired token; 10101 = login past the device limit (3 sessions per user,
 *   a new login from the same X-Device-Id replaces that device's session); 10102 = refresh of a
 *   session that was removed from another device (its access token gets 401, so the app refreshes).
 * - Paths chosen for the two calls MatchApiService does not declare yet (both POST, JSON body):
 *     fetchMatchRecommendReplayPage(MatchReplayRecommendPageReq) -> POST battle/recommend/replay/page  (PageDto<MatchScheduleItemResp>)
 *     fetchPlayerEventBattles(PlayerEventBattleListReq)          -> POST battle/player/event/list     (List<PlayerEventBattleGroupResp>)
 * - One-tap login token (from the JVerification stand-in): "jv-token:<phone>"; login with
 *   authType "oneClick" and that loginToken logs in the phone number it was issued for.
 * - SMS codes are returned in data.code of sms/getCode and checked by login / updateUserInfo.
 * - OSS: oss/getPresignedUrl gives http://127.0.0.1:<port>/<fileKey>?expires=..&sig=..; a PUT of the
 *   bytes there stores them; GET http://127.0.0.1:<port>/<fileKey> serves them. Any GET img/... gives a 1x1 PNG
 *   (seed image URLs use {origin}, replaced with http://127.0.0.1:<port> at start).
 * - Seed dates move with the day the server starts: each keeps its distance from the seed's referenceDay
 *   (moveDates); season years and the years in names stay.
 * - IM userSig: "stub-sig:<userId>:<expireSeconds>" with expireDate 7 days ahead (seconds).
 * - player/detail recentBattleResults: comma-separated 1 (win) / 0 (loss), newest first.
 *
 * Run alone: java -cp <classpath> stubserver.StubServerKt [port]   (port 0 = a free one; default 8080)
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StubServer(port: Int = 0) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    val store = Store("http://127.0.0.1:${server.address.port}")
    private var executor: ExecutorService? = null

    fun start(): StubServer {
        executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        server.executor = executor
        server.createContext("/") { x -> x.use { handle(it) } }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        executor?.shutdownNow()
    }

    private fun handle(x: HttpExchange) {
        val path = x.requestURI.rawPath.trimStart('/')
        val method = x.requestMethod.uppercase()
        val bytes = x.requestBody.readBytes()
        try {
            if (method == "PUT") return raw(x, if (store.putObject(path, x.requestURI.rawQuery, x.requestHeaders.getFirst("Content-Type"), bytes)) 200 else 403, "text/plain", ByteArray(0))
            if (method == "GET") {
                store.getObject(path)?.let { return raw(x, 200, it.first, it.second) }
                if (path.startsWith("img/")) return raw(x, 200, "image/png", PNG)
            }
            val q = x.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val (k, v) = (it.split('=', limit = 2) + "").take(2).map { p -> URLDecoder.decode(p, Charsets.UTF_8) }
                k to v
            }
            val body = runCatching { Json.parseToJsonElement(bytes.decodeToString()) as JsonObject }.getOrDefault(JsonObject(emptyMap()))
            val env = store.dispatch(method, path, q, body, x.requestHeaders::getFirst) ?: return raw(x, 404, JSON, envelope(404, "接口不存在", null))
            raw(x, 200, JSON, env)
        } catch (t: Throwable) {
            raw(x, 200, JSON, envelope(500, "服务器内部错误", null))
        }
    }

    private fun raw(x: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        x.responseHeaders.set("Content-Type", type)
        x.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) x.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val JSON = "application/json; charset=utf-8"
        private val PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
        fun envelope(code: Int, msg: String, data: Any?): ByteArray = obj("code" to code, "msg" to msg, "data" to data).toString().toByteArray()
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toIntOrNull() ?: 8080).start()
    println("stub server listening on ${server.baseUrl}")
    Thread.currentThread().join()
}
