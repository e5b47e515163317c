package com.brivirio.billiard.core.ui.featureguide

/** 气泡箭头水平位置，按气泡左右边距换算 */
enum class FeatureGuideArrowAlign {
    /** 靠气泡左边距 */
    Start,
    /** 气泡水平居中（默认） */
    Center,
    /** 靠气泡右边距 */
    End,
    /** 使用 [FeatureGuideArrowStyle.customXInWindow]（窗口坐标 X） */
    Custom,
}
