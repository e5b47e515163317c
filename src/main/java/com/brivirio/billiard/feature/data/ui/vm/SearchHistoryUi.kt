package com.brivirio.billiard.feature.data.ui.vm

/** 一条搜索历史：显示文字与再次搜索时的关键词。 */
data class SearchHistoryUi(val label: String, val query: String)
