/*
 * Reports analytics page start and end from activity lifecycle callbacks. On resume it works out a
 * page name and starts that page, and it remembers the name for the activity only when the start
 * call returns true. On pause it ends exactly the remembered name, so a start that returned false
 * never gets a matching end.
 */
package com.brivirio.billiard.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.brivirio.billiard.core.analytics.UmengPageMapper
import com.brivirio.billiard.core.analytics.UmengTrack
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import java.util.IdentityHashMap

/**
 * Activity 页面统计回调：Compose 主界面使用 PageCollection，普通 Activity fallback 到 Activity 粒度。
 */
class UmengPageCollectionCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * Keyed by instance identity, so two live instances of the same activity class keep separate
     * entries.
     */
    private val startedPages = IdentityHashMap<Activity, String>()

    override fun onActivityResumed(activity: Activity) {
        val pageName = pageName(activity)
        if (UmengTrack.onPageStart(pageName)) {
            startedPages[activity] = pageName
        }
    }

    override fun onActivityPaused(activity: Activity) {
        val pageName = startedPages.remove(activity) ?: return
        UmengTrack.onPageEnd(pageName)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Drops any entry still held, without sending an end call.
        startedPages.remove(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    private fun pageName(activity: Activity): String {
        if (activity is BaseComposeActivity) {
            return activity.umengPageCollectionName()
        }
        // Other activities use their simple class name, or the full name when the simple name is
        // blank.
        return UmengPageMapper.toCollectionName(
            definedPageName = null,
            activityName = activity.javaClass.simpleName.ifBlank { activity.javaClass.name },
        )
    }
}
