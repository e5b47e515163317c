package com.brivirio.billiard.feature.data.ui.screen

/** 生涯数据格子：上方数值、下方说明。 */
data class StatDisplay(val value: String, val label: String)

/** 基本信息一行：左侧标签、右侧内容。 */
data class InfoDisplay(val label: String, val value: String)
