package com.brivirio.billiard.core.analytics

/**
 * 广点通应用分发归因配置快照，注入到 [GdtAttribution]。
 *
 * 渠道策略：仅 [channel] == `"txqqgdt"` 时才允许调用 SDK；
 * 其它渠道即使同意后也保持关闭。
 */
data class GdtAttributionConfig(
    val channel: String,
    val userActionSetId: String,
    val appSecretKey: String,
    val enabled: Boolean = true,
)
