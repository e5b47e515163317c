/*
 * Checks the WeChat thumbnail rules and the share and login entry points under Robolectric, where
 * WeChat is not installed. validWechatThumbnailOrNull keeps arrays from 1 byte up to
 * WECHAT_THUMB_DATA_LIMIT_BYTES. resolveWechatThumbnailData tries the remote loader first, then
 * the app icon loader, and each result passes the same size check.
 */
package com.brivirio.billiard.core.social.wechat

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = android.app.Application::class)
class WechatShareTest {
    private val small = ByteArray(10) { 1 }
    private val icon = ByteArray(20) { 2 }
    /**
     * One byte over the limit; an array of exactly the limit is still kept.
     */
    private val tooBig = ByteArray(WECHAT_THUMB_DATA_LIMIT_BYTES + 1)

    @Test
    fun thumbnailMustBeNonEmptyAndAtMost64KiB() {
        assertEquals(WECHAT_THUMB_DATA_LIMIT_BYTES, ByteArray(WECHAT_THUMB_DATA_LIMIT_BYTES).validWechatThumbnailOrNull()?.size)
        assertNull(tooBig.validWechatThumbnailOrNull())
        assertNull(ByteArray(0).validWechatThumbnailOrNull())
    }

    @Test
    fun oversizedRemoteThumbnailFallsBackToTheAppIcon() = runBlocking {
        assertArrayEquals(small, resolveWechatThumbnailData("https://x/a.png", { small }, { icon }))
        assertArrayEquals(icon, resolveWechatThumbnailData("https://x/a.png", { tooBig }, { icon }))
        // When the remote image and the icon are both too large, no thumbnail is returned.
        assertNull(resolveWechatThumbnailData("https://x/a.png", { tooBig }, { tooBig }))
    }

    @Test
    fun blankUrlSkipsTheRemoteLoad() = runBlocking {
        var loads = 0
        // A URL of only spaces goes straight to the icon, and the counter shows the remote loader
        // was never called.
        assertArrayEquals(icon, resolveWechatThumbnailData("  ", { loads++; small }, { icon }))
        assertEquals(0, loads)
    }

    @Test
    fun shareAndLoginReturnFalseWhenWechatIsNotInstalled() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Configured with an app id first; WeChat is absent on the Robolectric device, so sharing
        // and login return false instead of starting it.
        WechatAuthManager.configure("wx_test_app")
        assertFalse(WechatAuthManager.isWechatInstalled(context))
        assertFalse(WechatAuthManager.shareWebPage(context, "t", "d", "https://x/p", WechatShareScene.Session, thumbnailData = small))
        assertFalse(WechatAuthManager.startLogin(context))
    }
}
