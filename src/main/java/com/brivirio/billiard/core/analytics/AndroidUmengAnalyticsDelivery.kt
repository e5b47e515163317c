/*
 * Forwards each delivery call straight to the static Umeng MobclickAgent API, passing the
 * application context for event tracking. It keeps no state and does no batching or filtering of
 * its own.
 */
package com.brivirio.billiard.core.analytics

import android.content.Context
import com.umeng.analytics.MobclickAgent

/**
 * 真机实现：直接调用友盟官方 [MobclickAgent] API。
 *
 * - 所有调用前都拿的是 `applicationContext`，避免持有 Activity 引用。
 */
class AndroidUmengAnalyticsDelivery(
    context: Context,
) : UmengAnalyticsDelivery {

    private val appContext: Context = context.applicationContext

    override fun track(eventId: String, properties: Map<String, Any>) {
        MobclickAgent.onEventObject(appContext, eventId, properties)
    }

    override fun signIn(userId: String, provider: String?) {
        // A null or blank provider uses the single-argument sign-in; otherwise the provider is
        // passed ahead of the user id.
        if (provider.isNullOrBlank()) {
            MobclickAgent.onProfileSignIn(userId)
        } else {
            MobclickAgent.onProfileSignIn(provider, userId)
        }
    }

    override fun signOff() {
        MobclickAgent.onProfileSignOff()
    }

    override fun setUserProperty(key: String, value: Any) {
        MobclickAgent.userProfile(key, value)
    }

    override fun onPageStart(pageName: String) {
        MobclickAgent.onPageStart(pageName)
    }

    override fun onPageEnd(pageName: String) {
        MobclickAgent.onPageEnd(pageName)
    }
}
