package com.brivirio.billiard.core.analytics

/**
 * 公共属性快照。
 *
 * 设备/网络属性由 [AndroidCommonPropsProvider] 提供；测试侧可注入伪实现。
 */
interface CommonPropsProvider {
    /** 返回公共字段快照；字段命名采用 snake_case。 */
    fun current(): Map<String, Any?>
}
