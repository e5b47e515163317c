/*
 * Property reference to NewsUiItem.id; get casts its receiver to NewsUiItem and returns that id.
 */
package com.brivirio.billiard.feature.news.ui.vm

import kotlin.jvm.internal.PropertyReference1Impl

internal object NewsUiItemIdProperty :
    PropertyReference1Impl(NewsUiItem::class.java, "id", "getId()Ljava/lang/String;", 0) {

    override fun get(receiver: Any?): Any? {
        return (receiver as NewsUiItem).id
    }
}
