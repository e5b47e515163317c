/*
 * Runs the analytics and crash SDK setup for the two stages of UmengRuntimeOperations, keeping the
 * application context rather than a shorter-lived one. preInitialize sets logging from
 * UmengConfig, switches on manual page collection, sets crash options, and pre-initializes with
 * the app key and channel. initialize reports the policy grant as true, runs full initialization
 * for a phone device type, sets the six UYMManager switches and then starts that manager.
 */
package com.brivirio.billiard.core.analytics

import android.content.Context
import android.os.Bundle

import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.umcrash.UMCrash
import com.uyumao.sdk.UYMManager

internal class AndroidUmengRuntimeOperations(
    context: Context,
    private val config: UmengConfig,
) : UmengRuntimeOperations {
    private val appContext = context.applicationContext

    override fun preInitialize() {
        UMConfigure.setLogEnabled(config.debugLogging)
        // In manual mode, page tracking is left to explicit calls instead of automatic collection.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)
        UMCrash.initConfig(
            Bundle().apply {
                putBoolean("enableNetLog", false)
            },
        )
        UMConfigure.preInit(appContext, config.appKey, config.channel)
    }

    override fun initialize() {
        // The grant is reported only in this post-consent stage, never during preInitialize.
        UMConfigure.submitPolicyGrantResult(appContext, true)
        UMConfigure.init(appContext, config.appKey, config.channel, UMConfigure.DEVICE_TYPE_PHONE, "")
        UYMManager.enableYm1(appContext, false)
        UYMManager.enableYm2(appContext, false)
        UYMManager.enableYm3(appContext, false)
        UYMManager.enableYm4(appContext, false)
        UYMManager.enableYm5(appContext, false)
        UYMManager.enableYm6(appContext, true)
        UYMManager.getInstance().init(appContext)
    }
}
