/*
 * Runs the pre-login warm-up as an async task once the repository task is done, handing all the
 * work to warmUpJVerificationIfEligible.
 */
package com.brivirio.billiard.startup

import android.content.Context
import com.brivirio.billiard.core.common.startup.StartupTask

/**
 * 启动后台预热极光认证预登录缓存。
 * 仅在用户已同意隐私政策且当前未登录时执行。
 */
class JVerificationPreLoginTask(
    private val context: Context,
) : StartupTask {

    override val name = "JVerificationPreLogin"

    override val isAsync = true

    override val dependencies = listOf(RepositoryTask::class.java)

    override suspend fun execute() {
        warmUpJVerificationIfEligible(context)
    }
}
