package com.brivirio.billiard.core.data.repository

/**
 * 广告位显示类型常量。
 */
object AdType {
    /** 所有页面都显示。 */
    const val ALL = "ALL"

    /** 顶部 Banner 位。 */
    const val TOP = "TOP"

    /** 弹窗广告位。 */
    const val POPUP = "POPUP"

    /** 运营位广告。 */
    const val OPS = "OPS"
}
