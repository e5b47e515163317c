/*
 * Receives WeChat callbacks, hands each intent to WechatAuthManager and finishes at once, whether
 * the activity is newly created or reused.
 */
package com.brivirio.taiqiu.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.brivirio.billiard.core.social.wechat.WechatAuthManager

/**
 * 微信回调入口，将收到的 Intent 转发给 [WechatAuthManager] 后立即关闭。
 */
class WXEntryActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatAuthManager.handleIntent(intent)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in line with the callback just handled.
        setIntent(intent)
        WechatAuthManager.handleIntent(intent)
        finish()
    }
}
