package com.brivirio.billiard.core.analytics

/**
 * 全局 [GdtAttribution] 单例入口。
 * 装配时调用 [install]；其后通过 [reportLogin] / [reportRegister] 触发。
 */
object GdtAttributionProvider {

    /**
     * Volatile so an instance installed on one thread is seen by calls on others. A later install
     * replaces the earlier one.
     */
    @Volatile
    private var attribution: GdtAttribution? = null

    /** 装配 [GdtAttribution] 实例。 */
    fun install(attribution: GdtAttribution) {
        this.attribution = attribution
    }

    /** 隐私同意后调用；未装配时返回 false。 */
    fun initializeAfterConsent(): Boolean =
        attribution?.initializeAfterConsent() ?: false

    /** 业务侧登录成功后调用，未装配或无同意时 no-op。 */
    fun reportLogin(method: String) {
        attribution?.reportLogin(method)
    }

    /** 业务侧新注册成功后调用，未装配或无同意时 no-op。 */
    fun reportRegister(method: String, isNewUser: Boolean) {
        attribution?.reportRegister(method, isNewUser)
    }

    /** 当前包是否命中广点通渠道；未装配时返回 false。 */
    fun isTargetChannel(): Boolean = attribution?.isTargetChannel ?: false
}
