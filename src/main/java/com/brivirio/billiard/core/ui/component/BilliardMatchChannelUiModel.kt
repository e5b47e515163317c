/*
 * Pairs a channel name with a kind, which defaults to Other, and builds a list of these from raw
 * names.
 */
package com.brivirio.billiard.core.ui.component

data class BilliardMatchChannelUiModel(
    val name: String,
    val kind: BilliardMatchChannelKind = BilliardMatchChannelKind.Other
) {
    companion object {
        /**
         * Trims each name and drops blank ones, keeping input order and duplicates; for example ["
         * X ", "  "] yields one model named "X".
         */
        fun fromNames(names: Iterable<String>): List<BilliardMatchChannelUiModel> {
            return names.mapNotNull { name ->
                name.trim().takeIf { it.isNotBlank() }?.let { normalizedName ->
                    BilliardMatchChannelUiModel(
                        name = normalizedName,
                        kind = normalizedName.toBilliardMatchChannelKind()
                    )
                }
            }
        }
    }
}
