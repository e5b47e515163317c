package com.brivirio.billiard.feature.news.ui.vm

import com.brivirio.billiard.core.data.repository.NewsDetail

/** 由详情的 [NewsDetail.contentHtml] 与 [NewsDetail.mediaList] 解析正文段落。 */
internal fun contentSegments(detail: NewsDetail): List<NewsContentSegment> =
    parseContentSegments(detail.contentHtml, detail.mediaList)
