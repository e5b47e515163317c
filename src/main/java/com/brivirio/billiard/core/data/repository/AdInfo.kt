package com.brivirio.billiard.core.data.repository

/**
 * 广告位信息
 *
 * @param id 广告位ID
 * @param title 标题
 * @param subtitle 副标题
 * @param imageUrl 图片地址
 * @param jumpType 跳转类型
 * @param jumpUrl 跳转URL/路由
 * @param adType 广告位类型
 * @param needLogin 是否需要登录才能点击 (1=需要, 0=不需要)
 */
data class AdInfo(
    val id: String,
    val title: String,
    val subtitle: String = "",
    val imageUrl: String,
    val jumpType: Int,
    val jumpUrl: String?,
    val adType: String = "",
    val needLogin: Int = 0,
)
