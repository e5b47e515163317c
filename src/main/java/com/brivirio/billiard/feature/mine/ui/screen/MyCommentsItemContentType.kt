/*
 * Gives every comment row the same content type, whatever the item.
 */
package com.brivirio.billiard.feature.mine.ui.screen

import com.brivirio.billiard.feature.mine.ui.vm.MyCommentsUiItem

internal fun commentConsistentContentType(@Suppress("UNUSED_PARAMETER") item: MyCommentsUiItem?): Any =
    "my_comment_item"
