/*
 * Formats the current time as a fixed-zone timestamp string for read tracking.
 */
package com.brivirio.billiard.core.data.repository

import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/** 以东八区生成 `yyyy-MM-dd HH:mm:ss` 格式的当前时间。 */
internal object TrackReadTime {
    /**
     * Fixed zone, so the output does not depend on the device's time zone setting.
     */
    private val zone: ZoneId = ZoneId.of("Asia/Shanghai")
    private val formatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    fun now(): String = ZonedDateTime.now(zone).format(formatter)
}
