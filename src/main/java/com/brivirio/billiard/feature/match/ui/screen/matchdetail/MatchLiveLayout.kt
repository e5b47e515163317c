package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.ui.unit.dp

/**
 * 进行中比赛 hero 区域共享尺寸常量。
 *
 * 集中进度区域、时间线的数值尺寸，避免散落魔法数字。
 */
internal object MatchLiveLayout {
    /** hero 内容区水平内边距。 */
    val contentInset = 16.dp

    /** 未开始比赛 hero 区域高度。 */
    val upcomingHeight = 197.dp

    /** 未开始比赛 hero 区域图标尺寸。 */
    val upcomingIconSize = 36.dp

    /** 进度区域总高度。 */
    val progressSectionHeight = 116.dp

    /** 进度统计行高度。 */
    val progressRowHeight = 58.dp

    /** 进度区域内部生成的统计行数。 */
    const val progressRowCount = 2

    /** 进度标题距区域顶部的距离。 */
    val progressLabelTop = 16.dp

    /** 单侧进度数值块宽度。 */
    val progressValueWidth = 40.dp

    /** 进度数值块与标题右缘之间的间距。 */
    val progressValueGap = 8.dp

    /** 进度条距所在行顶部的偏移。 */
    val progressBarTopOffset = 12.dp

    /** 进度条高度。 */
    val progressBarHeight = 8.dp

    /** 时间线标题区域高度（不含与下方正文的间距）。 */
    val timelineTitleHeight = 30.dp

    /** 时间线标题区段高度（含与下方正文的间距）。 */
    val timelineSectionHeight = 38.dp

    /** 时间线标题区段与正文之间的间距。 */
    val timelineSectionGapHeight = timelineSectionHeight - timelineTitleHeight

    /** 时间线标题距区域顶部的距离。 */
    val timelineTitleTop = 8.dp

    /** 单条时间线事件行高度。 */
    val timelineRowHeight = 56.dp

    /** 时间线时间标签列宽度。 */
    val timelineTimeWidth = 44.dp

    /** 时间线时间轴轨道列宽度。 */
    val timelineRailWidth = 20.dp

    /** 时间线时间标签距所在行顶部的偏移。 */
    val timelineTimeTop = 4.dp

    /** 时间线事件点距所在行顶部的偏移。 */
    val timelineDotTop = 6.dp

    /** 时间线事件点尺寸。 */
    val timelineDotSize = 9.dp

    /** 时间线事件点描边宽度。 */
    val timelineDotStroke = 2.dp

    /** 时间线连接线宽度。 */
    val timelineLineWidth = 1.dp

    /** 时间线连接线高度。 */
    val timelineLineHeight = 40.dp

    /** 时间线连接线距所在行顶部的偏移。 */
    val timelineLineTop = 15.dp

    /** 时间线事件标题行距所在行顶部的偏移。 */
    val timelineTitleRowTop = 2.dp
}
