package com.brivirio.billiard.feature.news.ui.vm

/** 评论分页去重所用的键：评论 id。 */
internal val CommentIdGetter = NewsCommentUiItem::id
