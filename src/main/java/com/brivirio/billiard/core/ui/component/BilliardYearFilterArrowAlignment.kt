/*
 * Two horizontal placements for the year filter arrow: centered or end-aligned.
 */
package com.brivirio.billiard.core.ui.component

/**
 * 年份筛选箭头的水平对齐方式。
 */
enum class BilliardYearFilterArrowAlignment {
    Center,

    End,
}
