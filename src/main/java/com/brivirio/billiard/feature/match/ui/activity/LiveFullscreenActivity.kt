/*
 * Plays a match live stream full screen on a black, edge-to-edge window with the system bars
 * hidden, and keeps the screen on while the activity is resumed. Callers build the launch Intent
 * with createIntent, which flattens the channel list into parallel extras. The activity rebuilds
 * that list lazily and hands it, together with the selected URL, to the Compose screen. The
 * selected URL is the shared state: it starts from saved state or the launch URL, changes through
 * the screen's callback, is saved across recreation and is placed in the activity result.
 * Orientation follows the video's aspect through applyOrientationByVideoSize.
 */
package com.brivirio.billiard.feature.match.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.brivirio.billiard.core.data.repository.MatchLiveChannel
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.core.ui.theme.BilliardTheme
import com.brivirio.billiard.feature.match.ui.screen.LiveFullscreenScreen
import kotlin.LazyThreadSafetyMode

/**
 * 赛事直播全屏页，播放期间保持屏幕常亮。
 */
class LiveFullscreenActivity : BaseComposeActivity() {

    override val applyNavigationBarsPadding: Boolean = false

    companion object {
        private const val EXTRA_LIVE_URL = "extra_live_url"
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_MATCH_ID = "extra_match_id"
        private const val EXTRA_LIVE_NAMES = "extra_live_names"
        private const val EXTRA_LIVE_URLS = "extra_live_urls"
        private const val EXTRA_LIVE_IS_FREE = "extra_live_is_free"
        private const val STATE_SELECTED_URL = "state_selected_url"
        const val RESULT_EXTRA_SELECTED_URL = "result_extra_selected_url"
        const val RESULT_EXTRA_MINI_STARTED = "result_extra_mini_started"

        fun createIntent(
            context: Context,
            liveUrl: String,
            title: String,
            matchId: String = "",
            channels: List<MatchLiveChannel> = emptyList()
        ): Intent {
            // Channels with blank URLs are dropped before flattening, so the names, URLs and free
            // flags below stay the same length and share one index order.
            val safeChannels = channels.filter { it.url.isNotBlank() }
            return Intent(context, LiveFullscreenActivity::class.java)
                .putExtra(EXTRA_LIVE_URL, liveUrl)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_MATCH_ID, matchId)
                .putExtra(EXTRA_LIVE_NAMES, ArrayList(safeChannels.map { it.name }))
                .putExtra(EXTRA_LIVE_URLS, ArrayList(safeChannels.map { it.url }))
                .putExtra(EXTRA_LIVE_IS_FREE, safeChannels.map { it.isFree }.toBooleanArray())
        }
    }

    private val liveUrl by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_LIVE_URL).orEmpty()
    }
    private val liveTitle by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_TITLE).orEmpty()
    }
    private val matchId by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_MATCH_ID).orEmpty()
    }
    /**
     * The URL list sets the channel count, a missing name becomes empty and a missing flag counts
     * as not free; with 3 URLs, 2 names and 1 flag, the third channel has no name and the second
     * and third are not free.
     */
    private val channels by lazy(LazyThreadSafetyMode.NONE) {
        val names = intent.getStringArrayListExtra(EXTRA_LIVE_NAMES).orEmpty()
        val urls = intent.getStringArrayListExtra(EXTRA_LIVE_URLS).orEmpty()
        val freeFlags = intent.getBooleanArrayExtra(EXTRA_LIVE_IS_FREE) ?: booleanArrayOf()
        urls.mapIndexed { index, url ->
            MatchLiveChannel(
                name = names.getOrNull(index).orEmpty(),
                url = url,
                isFree = index in freeFlags.indices && freeFlags[index]
            )
        }
    }
    /**
     * This is the URL currently playing, returned to the caller as the result extra and written to
     * the instance state bundle.
     */
    private var selectedUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A URL restored after recreation wins over the launch URL, and a blank or absent saved
        // value falls back to liveUrl.
        selectedUrl = savedInstanceState?.getString(STATE_SELECTED_URL).orEmpty().ifBlank { liveUrl }
        // The result is set right away, so leaving without switching channel still reports the URL
        // in use.
        setResult(RESULT_OK, Intent().putExtra(RESULT_EXTRA_SELECTED_URL, selectedUrl))

        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // FLAG_KEEP_SCREEN_ON is also toggled in onPause and onResume, so it only holds while the
        // activity is in the foreground.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        window.setBackgroundDrawableResource(android.R.color.black)
        window.decorView.setBackgroundColor(android.graphics.Color.BLACK)

        applyDisplayCutoutMode()
        hideSystemBars()
    }

    @Composable
    override fun renderContent() {
        BilliardTheme {
            LiveFullscreenScreen(
                title = liveTitle,
                liveUrl = selectedUrl,
                matchId = matchId,
                channels = channels,
                onSelectedUrlChanged = { url ->
                    selectedUrl = url
                    setResult(RESULT_OK, Intent().putExtra(RESULT_EXTRA_SELECTED_URL, url))
                },
                onExit = {
                    finish()
                }
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_SELECTED_URL, selectedUrl)
    }

    /**
     * 根据视频尺寸同步横竖屏方向。
     *
     * @param width 视频宽度
     * @param height 视频高度
     */
    fun applyOrientationByVideoSize(width: Int, height: Int) {
        if (width <= 0 || height <= 0) return
        runOnUiThread {
            // A square video such as 1080x1080 fails height > width and gets landscape.
            val orientation = if (height > width) {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            } else {
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
            if (requestedOrientation != orientation) {
                requestedOrientation = orientation
            }
            // Cutout mode and hidden bars are applied again after each orientation request.
            applyDisplayCutoutMode()
            hideSystemBars()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Bars that appeared while focus was lost, for example behind a dialog, are hidden again
        // once the window regains focus.
        if (hasFocus) {
            hideSystemBars()
        }
    }

    override fun onDestroy() {
        // 退出前恢复为未指定的屏幕方向。
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        hideSystemBars()
    }

    /**
     * 允许内容延伸到异形屏短边的刘海区域。
     */
    private fun applyDisplayCutoutMode() {
        // layoutInDisplayCutoutMode only exists from API 28, so older devices keep their default
        // cutout handling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return
        val attributes = window.attributes
        attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        // The changed copy must be assigned back to window.attributes for the window to use it.
        window.attributes = attributes
    }

    private fun hideSystemBars() {
        // A new controller is made on each call, so this method can run from any of its callers
        // without setup.
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        // With this behavior a swipe shows the bars only for a moment, and they hide again without
        // further calls.
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    override val isLightStatusBars: Boolean
        get() = false
}
