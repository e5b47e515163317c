/*
 * Hosts the account deletion Compose screen and supplies its three host-side actions. Back
 * finishes the activity. The agreement action starts a WebView activity with a localized title.
 * Logout completion asks the injected PageManager to open the Main page on its MINE tab, then
 * finishes. pageManager is a lateinit field filled by Hilt, and it is read only inside the logout
 * callback.
 */
package com.brivirio.billiard.feature.auth.ui.activity

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import com.brivirio.billiard.core.navigation.InAppMainPage
import com.brivirio.billiard.core.navigation.InAppPage
import com.brivirio.billiard.core.navigation.PageManager
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.core.ui.activity.WebViewActivity
import com.brivirio.billiard.feature.auth.R
import com.brivirio.billiard.feature.auth.ui.screen.AccountDeletionScreen
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * 注销账户页。
 *
 * 只负责承载 Compose 页面，并提供 WebView 和登出这两个宿主侧跳转入口。
 */
@AndroidEntryPoint(BaseComposeActivity::class)
class AccountDeletionActivity : Hilt_AccountDeletionActivity() {

    override val analyticsPageName: String = "account_deletion"

    // 不额外追加导航栏内边距。
    override val applyNavigationBarsPadding: Boolean = false

    // 注销提交成功后需要回到“我的”主页，统一走 PageManager。
    @Inject
    lateinit var pageManager: PageManager

    /**
     * createIntent carries no extras, so the screen needs no launch arguments.
     */
    companion object {
        // 登出后跳“我的”主页的 PageManager 来源标识。
        private const val LOGOUT_NAV_SOURCE = "account_deletion_logout"

        /**
         * 生成打开注销账户页的 Intent。
         */
        fun createIntent(context: Context) = Intent(context, AccountDeletionActivity::class.java)
    }

    @Composable
    override fun renderContent() {
        // Every lambda uses this activity as its Context. The logout callback calls open before
        // finish() so the navigation starts from this activity before it closes. LOGOUT_NAV_SOURCE
        // tells PageManager where the request came from.
        AccountDeletionScreen(
            onBack = { finish() },
            onOpenAgreement = {
                startActivity(
                    WebViewActivity.createIntent(
                        context = this,
                        url = "https://app-portal.example/privacy/account_cancellation.html",
                        title = getString(R.string.mine_account_deletion_agreement),
                    )
                )
            },
            // 注销成功后回到“我的”主页并关闭当前页。
            onLogoutComplete = { pageManager.open(this, InAppPage.Main(InAppMainPage.MINE), LOGOUT_NAV_SOURCE); finish() }
        )
    }
}
