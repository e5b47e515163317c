/*
 * Turns each one-shot effect from the account deletion view model into an Android action. Three
 * navigation effects call the host callbacks, and toast effects resolve their text and show it. As
 * a FlowCollector it can be passed straight to an effect flow's collect, and each emit handles one
 * effect on the collecting coroutine.
 */
package com.brivirio.billiard.feature.auth.ui.screen

import android.content.Context
import android.widget.Toast
import com.brivirio.billiard.core.common.ui.AppToast
import com.brivirio.billiard.feature.auth.ui.vm.AccountDeletionUiEffect
import kotlinx.coroutines.flow.FlowCollector

/**
 * 注销账户页 Effect 收集器。
 *
 * ViewModel 只下发结构化 effect，由本类在 Android 端通过
 * `context.getString()` 解析出 Toast 文本后展示，或回调宿主完成跳转。
 */
internal class AccountDeletionEffectCollector(
    private val onOpenAgreement: () -> Unit,
    private val onBack: () -> Unit,
    private val onLogoutComplete: () -> Unit,
    private val context: Context
) : FlowCollector<AccountDeletionUiEffect> {

    override suspend fun emit(effect: AccountDeletionUiEffect) {
        when (effect) {
            // Only calls back to the host, which owns the actual navigation.
            AccountDeletionUiEffect.OpenAgreement -> onOpenAgreement()
            // 返回账户管理页。
            AccountDeletionUiEffect.NavigateToAccountManagement -> onBack()
            // 登出完成后回到"我的"主页。
            AccountDeletionUiEffect.NavigateToMineAfterLogout -> onLogoutComplete()
            // 优先展示非空白的服务端消息，否则使用本地化文案。
            is AccountDeletionUiEffect.ShowToast -> {
                // Example: a messageOverride of null or "  " falls back to
                // getString(messageResId). A server text such as "Code expired" is shown
                // unchanged.
                val message = effect.messageOverride?.takeIf { it.isNotBlank() }
                    ?: context.getString(effect.messageResId)
                AppToast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
