/*
 * A singleton property reference that reads a TournamentListItemUiModel's id; get casts its
 * receiver, so any other type throws ClassCastException.
 */
package com.brivirio.billiard.feature.data.ui.vm

import kotlin.jvm.internal.PropertyReference1Impl

internal object TournamentPagingIdReference : PropertyReference1Impl(
    TournamentListItemUiModel::class.java, "id", "getId()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any): Any {
        return (receiver as TournamentListItemUiModel).id
    }
}
