/*
 * Checks AppError's helpers: which Biz messages may be shown to users, and how the device-limit
 * and kicked states are recognised by error code or by message text.
 */
package com.brivirio.billiard.core.common

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AppErrorTest {
    @Test
    fun userFacingMessageHidesBlankAndInternalKeysAndSoftensGenericServerText() {
        // Blank text, key-like text starting with "biz_", and non-Biz errors all give null.
        assertNull(AppError.Biz("  ").userFacingBizMessageOrNull())
        assertNull(AppError.Biz("biz_report_content_required").userFacingBizMessageOrNull())
        assertNull(AppError.Network.userFacingBizMessageOrNull())
        // The generic server text is trimmed and replaced by USER_FACING_SERVER_ERROR_MESSAGE.
        assertEquals(USER_FACING_SERVER_ERROR_MESSAGE, AppError.Biz(" 服务器内部错误 ").userFacingBizMessageOrNull())
        assertEquals("手机号格式错误", AppError.Biz("手机号格式错误").userFacingBizMessageOrNull())
    }

    @Test
    fun deviceLimitAndKickedMatchByCodeOrByMessage() {
        // Both the function and the property forms are exercised, by code and by message.
        assertTrue(AppError.Biz("x", code = BizErrorCode.LOGIN_DEVICE_LIMIT).isLoginDeviceLimit())
        assertTrue(AppError.Biz("登录设备已达上限，请先移除").isLoginDeviceLimit)
        assertTrue(AppError.Biz("x", code = 10102).isLoginDeviceKicked())
        assertTrue(AppError.Biz("登录状态已失效").isLoginDeviceKicked)
        // Another code with non-matching text is not treated as kicked.
        assertFalse(AppError.Biz("x", code = 401).isLoginDeviceKicked())
        assertFalse(AppError.Auth.isLoginDeviceLimit())
    }
}
