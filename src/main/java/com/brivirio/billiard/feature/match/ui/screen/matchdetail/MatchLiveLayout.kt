package com.brivirio.billiard.feature.match.ui.screen.matchdetail

import androidx.compose.ui.unit.dp

/**
 * 进行中比赛 hero 区域共享尺寸常量。
 *
 * 集中进度区域、时间线的数值尺寸，避免散落魔法数字。
 */
internal object MatchLiveLayout {
    /** hero 内容区水平内边距。 */
    val ContentInset = 16.dp

    /** 未开始比赛 hero 区域高度。 */
    val UpcomingHeight = 197.dp

    /** 未开始比赛 hero 区域图标尺寸。 */
    val UpcomingIconSize = 36.dp

    /** 进度区域总高度。 */
    val ProgressSectionHeight = 116.dp

    /** 进度统计行高度。 */
    val ProgressRowHeight = 58.dp

    /** 进度区域内部生成的统计行数。 */
    const val ProgressRowCount = 2

    /** 进度标题距区域顶部的距离。 */
    val ProgressLabelTop = 16.dp

    /** 单侧进度数值块宽度。 */
    val ProgressValueWidth = 40.dp

    /** 进度数值块与标题右缘之间的间距。 */
    val ProgressValueGap = 8.dp

    /** 进度条距所在行顶部的偏移。 */
    val ProgressBarTopOffset = 12.dp

    /** 进度条高度。 */
    val ProgressBarHeight = 8.dp

    /** 时间线标题区域高度（不含与下方正文的间距）。 */
    val TimelineTitleHeight = 30.dp

    /** 时间线标题区段高度（含与下方正文的间距）。 */
    val TimelineSectionHeight = 38.dp

    /** 时间线标题区段与正文之间的间距。 */
    val TimelineSectionGapHeight = TimelineSectionHeight - TimelineTitleHeight

    /** 时间线标题距区域顶部的距离。 */
    val TimelineTitleTop = 8.dp

    /** 单条时间线事件行高度。 */
    val TimelineRowHeight = 56.dp

    /** 时间线时间标签列宽度。 */
    val TimelineTimeWidth = 44.dp

    /** 时间线时间轴轨道列宽度。 */
    val TimelineRailWidth = 20.dp

    /** 时间线时间标签距所在行顶部的偏移。 */
    val TimelineTimeTop = 4.dp

    /** 时间线事件点距所在行顶部的偏移。 */
    val TimelineDotTop = 6.dp

    /** 时间线事件点尺寸。 */
    val TimelineDotSize = 9.dp

    /** 时间线事件点描边宽度。 */
    val TimelineDotStroke = 2.dp

    /** 时间线连接线宽度。 */
    val TimelineLineWidth = 1.dp

    /** 时间线连接线高度。 */
    val TimelineLineHeight = 40.dp

    /** 时间线连接线距所在行顶部的偏移。 */
    val TimelineLineTop = 15.dp

    /** 时间线事件标题行距所在行顶部的偏移。 */
    val TimelineTitleRowTop = 2.dp
}
