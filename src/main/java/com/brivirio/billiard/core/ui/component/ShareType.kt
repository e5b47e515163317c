package com.brivirio.billiard.core.ui.component

/**
 * 分享类型
 */
enum class ShareType {
    /**
     * Declaration order sets ordinal values; reordering changes any ordinal-based lookup.
     */
    WECHAT,        // 微信好友
    MOMENTS,       // 朋友圈
    COPY_LINK,     // 复制链接
    BROWSER        // 浏览器打开
}
