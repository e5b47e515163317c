// Part of the stand-in for the app's backend server (see StubServer.kt): JSON, paging and time helpers.
package stubserver

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/** A business error: answered as HTTP 200 with {"code":code,"msg":message,"data":null}. */
class Biz(val code: Int, override val message: String) : Exception(message)

fun fail(msg: String, code: Int = 400): Nothing = throw Biz(code, msg)

fun j(v: Any?): JsonElement = when (v) {
    null, Unit -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to j(it.value) })
    is Iterable<*> -> JsonArray(v.map(::j))
    else -> JsonPrimitive(v.toString())
}

fun obj(vararg p: Pair<String, Any?>) = JsonObject(p.associate { it.first to j(it.second) })

fun JsonElement?.str(): String = if (this is JsonPrimitive && this !is JsonNull) content else ""
fun JsonObject?.s(k: String): String = this?.get(k).str()
fun JsonObject?.i(k: String): Int = s(k).toDoubleOrNull()?.toInt() ?: 0
fun JsonObject?.b(k: String): Boolean = s(k) == "true" || s(k) == "1"
fun JsonObject?.objs(k: String): List<JsonObject> = (this?.get(k) as? JsonArray)?.mapNotNull { it as? JsonObject }.orEmpty()

/** A copy with the given keys set (added or replaced) and [drop] removed. */
fun JsonObject.merge(vararg p: Pair<String, Any?>, drop: Set<String> = emptySet()) =
    JsonObject(LinkedHashMap<String, JsonElement>(this).apply { drop.forEach(::remove); p.forEach { put(it.first, j(it.second)) } })

/** The wire's PageDto: {"records","total","current","size","last"}. */
fun <T> page(all: List<T>, pageNum: Int, pageSize: Int, extra: Map<String, Any?> = emptyMap(), f: (T) -> Any?): JsonObject {
    val n = pageNum.coerceAtLeast(1)
    val size = pageSize.coerceIn(1, 100)
    val from = ((n - 1L) * size).coerceAtMost(all.size.toLong()).toInt()
    val to = (from + size).coerceAtMost(all.size)
    return j(mapOf("records" to all.subList(from, to).map(f), "total" to all.size, "current" to n, "size" to size, "last" to (to >= all.size)) + extra) as JsonObject
}

/** A DateCursorPageDto over [items] (sorted by time): whole days, [days] at a time; up = earlier, down = later. */
fun dateCursorPage(items: List<JsonObject>, cursor: String?, direction: String?, f: (JsonObject) -> Any?, days: Int = 3): JsonObject {
    val day = { o: JsonObject -> o.s("startTime").take(10) }
    val dates = items.map(day).distinct().sorted()
    val sel = when {
        cursor == null -> dates.indexOfFirst { it >= today() }.let { if (it < 0) (dates.size - days).coerceAtLeast(0) else it }.let { dates.drop(it).take(days) }
        direction == "up" -> dates.filter { it < cursor }.takeLast(days)
        else -> dates.filter { it > cursor }.take(days)
    }.toSet()
    return obj(
        "records" to items.filter { day(it) in sel }.map(f),
        "prevDate" to sel.minOrNull()?.takeIf { first -> dates.any { it < first } },
        "nextDate" to sel.maxOrNull()?.takeIf { last -> dates.any { it > last } },
    )
}

val ZONE: ZoneId = ZoneId.of("Asia/Shanghai")
val DT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
fun nowTs(): String = LocalDateTime.now(ZONE).format(DT)
fun today(): String = nowTs().take(10)
fun dt(s: String): LocalDateTime? = runCatching { LocalDateTime.parse(s, DT) }.getOrNull()
fun plusDays(days: Long): String = LocalDateTime.now(ZONE).plusDays(days).format(DT)

/** The seed's text with every date (yyyy-MM-dd) moved by today - its "referenceDay" (that one too), so each keeps its distance from today. */
fun moveDates(seed: String): String {
    val days = ChronoUnit.DAYS.between(LocalDate.parse(Regex("\"referenceDay\": \"([0-9-]{10})\"").find(seed)!!.groupValues[1]), LocalDate.now(ZONE))
    return Regex("\\d{4}-\\d{2}-\\d{2}").replace(seed) { LocalDate.parse(it.value).plusDays(days).toString() }
}
