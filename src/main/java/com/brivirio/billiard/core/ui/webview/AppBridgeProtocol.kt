/*
 * Turns raw bridge messages from the web page into typed requests and turns results back into
 * reply JSON. parseAppBridgeEnvelope extracts an id, a method and a data object string, and that
 * string is what the per-method parsers take. Each parser returns a Pair with exactly one non-null
 * side: either the request, or a 400 AppBridgeResult naming the rejected field.
 * encodeAppBridgeReply pairs an id with a result's code, msg and data, converting the data map
 * recursively.
 */
package com.brivirio.billiard.core.ui.webview

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keys are checked in this order and the first one present with a non-null value wins, so
 * {"visible":false,"show":true} yields hidden.
 */
private val NAV_BAR_VISIBLE_KEYS = listOf("visible", "show", "isShow")

/**
 * Returns null for blank text, malformed JSON, or a blank id or method; the return inside
 * runCatching exits this function directly.
 */
internal fun parseAppBridgeEnvelope(raw: String): AppBridgeEnvelope? {
    if (raw.isBlank()) return null
    return runCatching {
        val obj = JSONObject(raw)
        val id = obj.optString("id").trim()
        val method = obj.optString("method").trim()
        if (id.isEmpty() || method.isEmpty()) return null
        val data = obj.opt("data")
        // Only a JSON object is kept as data; absence, null, arrays and primitives all become
        // "{}", so the parsers always receive object text.
        val dataJson = when (data) {
            null, JSONObject.NULL -> "{}"
            is JSONObject -> data.toString()
            else -> "{}"
        }
        AppBridgeEnvelope(id = id, method = method, dataJson = dataJson)
    }.getOrNull()
}

/**
 * code and msg are copied as they are, while data goes through toJsonObject so that nested maps
 * become nested JSON objects.
 */
internal fun encodeAppBridgeReply(
    id: String,
    result: AppBridgeResult,
): String =
    JSONObject()
        .put("id", id)
        .put(
            "result",
            JSONObject()
                .put("code", result.code)
                .put("msg", result.msg)
                .put("data", result.data.toJsonObject()),
        )
        .toString()

/**
 * Each check returns on its first failure: unparseable data, then a missing openPage, then a blank
 * page, then a params value of the wrong type.
 */
internal fun parseOpenAppCxtRequest(dataJson: String): Pair<OpenAppCxtRequest?, AppBridgeResult?> {
    val obj =
        runCatching { JSONObject(dataJson) }.getOrNull()
            ?: return null to AppBridgeResult.error(400, "\u53c2\u6570\u7c7b\u578b\u9519\u8bef")
    val openPage =
        obj.optJSONObject("openPage")
            ?: return null to AppBridgeResult.error(400, "\u7f3a\u5c11 openPage")
    val page = openPage.optString("page").trim()
    if (page.isEmpty()) {
        return null to AppBridgeResult.error(400, "\u7f3a\u5c11 openPage.page")
    }
    val paramsValue = openPage.opt("params")
    val params: Map<String, String> =
        when (paramsValue) {
            // Absent or null params give an empty map rather than an error.
            null, JSONObject.NULL -> mutableMapOf<String, String>()
            is JSONObject ->
                buildMap {
                    val keys = paramsValue.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val value = paramsValue.opt(key)
                        if (value != null && value != JSONObject.NULL) {
                            // Values are stringified, so {"n":3} becomes "3"; keys whose value is
                            // null are dropped.
                            put(key, value.toString())
                        }
                    }
                }
            else -> return null to AppBridgeResult.error(400, "openPage.params \u7c7b\u578b\u9519\u8bef")
        }
    // closeCurrent is read from the top-level data object, not from openPage, and defaults to
    // false.
    return OpenAppCxtRequest(
        page = page,
        params = params,
        closeCurrent = obj.optBoolean("closeCurrent", false),
    ) to null
}

/**
 * Checks run in a fixed order and the first failure wins: channel, url presence, url scheme, title
 * for the two WeChat channels, then thumb scheme.
 */
internal fun parseShareAppCxtRequest(dataJson: String): Pair<ShareAppCxtRequest?, AppBridgeResult?> {
    val obj =
        runCatching { JSONObject(dataJson) }.getOrNull()
            ?: return null to AppBridgeResult.error(400, "\u53c2\u6570\u7c7b\u578b\u9519\u8bef")
    val channel = obj.optString("channel").trim()
    if (channel.isEmpty()) {
        return null to AppBridgeResult.error(400, "\u7f3a\u5c11 channel")
    }
    val url = obj.optString("url").trim()
    if (url.isEmpty()) {
        return null to AppBridgeResult.error(400, "\u7f3a\u5c11 url")
    }
    if (!url.startsWith("https://", ignoreCase = true)) {
        return null to AppBridgeResult.error(400, "url \u5fc5\u987b\u4e3a HTTPS \u94fe\u63a5")
    }
    val title = obj.optString("title").trim()
    val desc = obj.optString("desc").trim()
    val thumb = obj.optString("thumb").trim()
    // Only wechat and moments require a title; copyLink and any other channel string pass without
    // one.
    when (channel) {
        AppBridgeShareChannel.WECHAT, AppBridgeShareChannel.MOMENTS ->
            if (title.isEmpty()) {
                return null to AppBridgeResult.error(400, "\u7f3a\u5c11 title")
            }
    }
    if (thumb.isNotEmpty() && !thumb.startsWith("https://", ignoreCase = true)) {
        return null to AppBridgeResult.error(400, "thumb \u5fc5\u987b\u4e3a HTTPS \u94fe\u63a5")
    }
    return ShareAppCxtRequest(
        channel = channel,
        url = url,
        title = title,
        desc = desc,
        thumb = thumb,
    ) to null
}

internal fun parseSetNavBarCxtRequest(dataJson: String): Pair<SetNavBarCxtRequest?, AppBridgeResult?> {
    val obj =
        runCatching { JSONObject(dataJson) }.getOrNull()
            ?: return null to AppBridgeResult.error(400, "\u53c2\u6570\u7c7b\u578b\u9519\u8bef")
    val key = NAV_BAR_VISIBLE_KEYS.firstOrNull { obj.has(it) && obj.opt(it) != JSONObject.NULL }
        ?: return null to AppBridgeResult.error(400, "\u7f3a\u5c11 visible")
    // A number is true when its integer part is non-zero, so 0.5 gives false. Strings are trimmed
    // and lowercased, then matched against 1/true/yes or 0/false/no.
    val visible =
        when (val value = obj.opt(key)) {
            is Boolean -> value
            is Number -> value.toInt() != 0
            is String ->
                when (value.trim().lowercase()) {
                    "1", "true", "yes" -> true
                    "0", "false", "no" -> false
                    else -> return null to AppBridgeResult.error(400, "visible \u7c7b\u578b\u9519\u8bef")
                }
            else -> return null to AppBridgeResult.error(400, "visible \u7c7b\u578b\u9519\u8bef")
        }
    return SetNavBarCxtRequest(visible = visible) to null
}

/**
 * Null is written as JSONObject.NULL so the key stays present. Nested maps recurse under an
 * unchecked cast to String keys, lists are passed to JSONArray, and any other object becomes its
 * toString().
 */
private fun Map<String, Any?>.toJsonObject(): JSONObject {
    val obj = JSONObject()
    forEach { (key, value) ->
        when (value) {
            null -> obj.put(key, JSONObject.NULL)
            is Map<*, *> -> obj.put(key, (value as Map<String, Any?>).toJsonObject())
            is List<*> -> obj.put(key, JSONArray(value))
            is Number, is Boolean, is String -> obj.put(key, value)
            else -> obj.put(key, value.toString())
        }
    }
    return obj
}
