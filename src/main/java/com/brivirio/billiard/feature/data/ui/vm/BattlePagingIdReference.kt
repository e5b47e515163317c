/*
 * A singleton property reference that reads the id of a BilliardMatchListItemUiModel; get casts
 * its receiver, so any other type throws ClassCastException.
 */
package com.brivirio.billiard.feature.data.ui.vm

import com.brivirio.billiard.core.ui.component.BilliardMatchListItemUiModel
import kotlin.jvm.internal.PropertyReference1Impl

internal object BattlePagingIdReference : PropertyReference1Impl(
    BilliardMatchListItemUiModel::class.java, "id", "getId()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any): Any {
        return (receiver as BilliardMatchListItemUiModel).id
    }
}
