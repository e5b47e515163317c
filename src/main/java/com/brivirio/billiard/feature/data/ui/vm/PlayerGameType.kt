/*
 * Two fixed game types; adding one breaks every exhaustive when over this enum.
 */
package com.brivirio.billiard.feature.data.ui.vm

/** 两个固定的球员项目类型。 */
enum class PlayerGameType {
    ChineseEightBall,
    ChineseNineBall,
}
