package com.brivirio.billiard.feature.mine.ui.screen

import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsUiItem

/** 评论列表项的稳定 key。 */
internal fun commentConsistentKey(item: MyCommentsUiItem): Any = item.id
