package com.brivirio.billiard.core.media

/** 腾讯云点播画面填充 */
enum class TxLiveFillMode {
    /** 铺满画面 | 画面变形、裁剪 */
    Fill,

    /** 画面完整显示 | 画面留黑边 */
    Fit,

    /** 铺满画面 | 变形最小 */
    Auto,
}
