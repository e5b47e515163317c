/*
 * A singleton property reference that reads a SearchArticleUi's id; get casts its receiver, so
 * other types throw ClassCastException.
 */
package com.brivirio.billiard.feature.data.ui.vm

import kotlin.jvm.internal.PropertyReference1Impl

internal object NewsPagingIdReference : PropertyReference1Impl(
    SearchArticleUi::class.java, "id", "getId()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any): Any {
        return (receiver as SearchArticleUi).id
    }
}
