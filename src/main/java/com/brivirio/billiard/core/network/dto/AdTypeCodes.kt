/*
 * String codes for the adType field, where ALL is the default in AdListReq.
 */
package com.brivirio.billiard.core.network.dto

object AdTypeCodes {
    const val TOP = "TOP"
    const val OPS = "OPS"
    const val POPUP = "POPUP"
    const val ALL = "ALL"
}
