package com.brivirio.billiard.feature.news.ui.screen

/**
 * 内容筛选标签：定义分类筛选 Tab 的数据结构，包含标签 ID、显示文本和内容类型
 *
 * @param id 标签唯一标识
 * @param label 标签显示文本
 * @param contentType 关联的内容类型（图文/视频），为 null 时表示不按类型筛选
 */
data class FilterTab(
    val id: String,
    val label: String,
    val contentType: NewsContentType? = null
)
