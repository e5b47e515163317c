/*
 * Holds the fixed dp sizes for the notched tab container and exposes them through read-only
 * getters, along with a compile-time tab count of 2.
 */
package com.brivirio.billiard.core.ui.component

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Billiard 分段 Tab 的布局常量。
 *
 * 仅负责布局尺寸与 Tab 结构常量，不包含背景 Shape 定义。
 */
internal object BilliardNotchedTabLayout {

    private val ContainerHeight: Dp = 52.dp

    private val LabelAreaHeight: Dp = 40.dp

    private val ContentWidth: Dp = 244.dp

    private val TabItemWidth: Dp = 100.dp

    const val TabCount: Int = 2

    val containerHeight: Dp
        get() = ContainerHeight

    val labelAreaHeight: Dp
        get() = LabelAreaHeight

    val contentWidth: Dp
        get() = ContentWidth

    val tabItemWidth: Dp
        get() = TabItemWidth
}
