/*
 * Hosts the full-screen video detail player. Launch parameters travel as Intent extras written by
 * createIntent and read back lazily, then seed a VideoPlayerViewModel that also gets the shared
 * repositories. Its state and callbacks go to VideoPlayerScreen. onCreate sets up a portrait,
 * edge-to-edge window with transparent bars, and the keep-screen-on flag is then toggled in
 * onResume and onPause. While the content is composed the floating live window is suspended, and
 * pending read tracking is flushed once the activity is finishing.
 */
package com.brivirio.billiard.feature.news.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.brivirio.billiard.core.data.repository.RepositoryProvider
import com.brivirio.billiard.core.media.FloatingLiveWindow
import com.brivirio.billiard.core.ui.activity.BaseComposeActivity
import com.brivirio.billiard.feature.news.ui.screen.VideoPlayerScreen
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerFeedMode
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerUiEvent
import com.brivirio.billiard.feature.news.ui.vm.VideoPlayerViewModel
import kotlin.LazyThreadSafetyMode

class VideoPlayerActivity : BaseComposeActivity() {

    override val analyticsPageName: String = "video_detail"

    override val applyNavigationBarsPadding: Boolean = false

    /**
     * Each extra is read once, on first access from the main thread, which is why lazy NONE needs
     * no locking. A missing string extra becomes an empty string.
     */
    private val initialVideoUrl: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_VIDEO_URL).orEmpty()
    }
    private val initialContentId: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_CONTENT_ID).orEmpty()
    }
    /**
     * Matching uses the exact enum name that createIntent writes. A missing or unrecognised name,
     * for example null, falls back to Single.
     */
    private val initialFeedMode: VideoPlayerFeedMode by lazy(LazyThreadSafetyMode.NONE) {
        val feedModeName = intent.getStringExtra(EXTRA_FEED_MODE)
        VideoPlayerFeedMode.entries.firstOrNull { it.name == feedModeName }
            ?: VideoPlayerFeedMode.Single
    }
    private val initialPlayerName: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_PLAYER_NAME).orEmpty()
    }
    private val initialFavoriteAndHistorySourceType: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_FAVORITE_HISTORY_SOURCE).orEmpty()
    }
    /** The list index of the video opened (the feed itself comes through VideoListHolder). */
    private val initialIndex: Int by lazy(LazyThreadSafetyMode.NONE) { intent.getIntExtra(EXTRA_POSITION, 0) }
    /**
     * Defaults to 0L when absent, the same value createIntent writes when no startPosition is
     * given.
     */
    private val initialStartPosition: Long by lazy(LazyThreadSafetyMode.NONE) { intent.getLongExtra(EXTRA_START_POSITION, 0L) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 固定竖屏（随传感器正反切换）
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        // 全屏展示，内容延伸到状态栏、导航栏区域
        enableEdgeToEdge()

        // 显示状态栏：取消隐藏，并设为全透明
        // 启用 Edge-to-Edge 后 window 默认会画半透明状态栏，这里强制透明；
        // 状态栏文字颜色固定为浅色（false）。
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT

        // 刘海/挖孔屏 API 28+ 使用 SHORT_EDGES。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode =
                android.view.WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        // Set here so the screen stays on from the first frame. onPause clears the flag and
        // onResume adds it again, so it only holds while the activity is in the foreground.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Light status-bar icons suit the dark video background. With transient behaviour, bars
        // hidden later by a swipe come back temporarily rather than staying shown.
        WindowInsetsControllerCompat(window, window.decorView).run {
            show(WindowInsetsCompat.Type.statusBars())
            isAppearanceLightStatusBars = false
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    /**
     * Reports the same dark-background choice as isAppearanceLightStatusBars = false in onCreate.
     */
    override val isLightStatusBars: Boolean
        get() = false

    @Composable
    override fun renderContent() {
        // The factory is only used when this activity's ViewModelStore has no VideoPlayerViewModel
        // yet. After a configuration change the existing instance is reused, so the intent values
        // only seed it the first time.
        val viewModel: VideoPlayerViewModel = viewModel(factory = VideoPlayerViewModel.factory(
            repository = RepositoryProvider.dataRepository,
            shareRepository = RepositoryProvider.shareRepository,
            trackRepository = RepositoryProvider.trackRepository,
            configRepository = RepositoryProvider.configRepository,
            videoUrl = initialVideoUrl,
            contentId = initialContentId,
            feedMode = initialFeedMode,
            playerName = initialPlayerName,
            favoriteAndHistorySourceType = initialFavoriteAndHistorySourceType
        ))
        val uiState by viewModel.state.collectAsStateWithLifecycle()

        // 进入详情页时暂停悬浮播放窗，离开时恢复
        DisposableEffect(Unit) {
            FloatingLiveWindow.suspendForDetail()
            onDispose {
                FloatingLiveWindow.resumeAfterDetail()
            }
        }

        // Sent once per composition. Recomposition does not resend it, but a recreated activity
        // composes again and sends Enter to the retained ViewModel.
        LaunchedEffect(Unit) {
            viewModel.onEvent(VideoPlayerUiEvent.Enter)
        }

        // 用户在本页有过操作时设置 RESULT_OK 作为返回结果
        LaunchedEffect(uiState.hasUserInteraction) {
            if (uiState.hasUserInteraction) {
                setResult(Activity.RESULT_OK)
            }
        }

        // onBack closes the activity. onRequireLogin forwards this activity and the screen's
        // argument to LoginGate.
        VideoPlayerScreen(
            viewModel = viewModel,
            state = uiState,
            initialVideoUrl = initialVideoUrl,
            startPosition = initialStartPosition,
            onBack = { finish() },
            initialIndex = initialIndex,
            onRequireLogin = { com.brivirio.billiard.core.navigation.LoginGate.requireLogin(this, it) }
        )
    }

    override fun onStop() {
        // 仅在 Activity 结束时异步 flush 待上报的浏览记录，不阻塞 UI 线程。
        if (isFinishing) {
            // A stop caused only by backgrounding, such as pressing Home, has isFinishing false
            // and skips the flush.
            RepositoryProvider.trackRepository.flushPendingReadsAsync()
        }
        super.onStop()
    }

    override fun onPause() {
        super.onPause()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onResume() {
        super.onResume()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    companion object {
        private const val EXTRA_VIDEO_URL = "extra_video_url"
        private const val EXTRA_POSITION = "extra_position"
        private const val EXTRA_CONTENT_ID = "extra_content_id"
        private const val EXTRA_FEED_MODE = "extra_feed_mode"
        private const val EXTRA_PLAYER_NAME = "extra_player_name"
        private const val EXTRA_FAVORITE_HISTORY_SOURCE = "extra_favorite_history_source"
        private const val EXTRA_START_POSITION = "extra_start_position"

        /**
         * Every extra is written, even at default values. The defaults match the fallbacks in the
         * lazy readers, so an omitted argument and a missing extra behave the same, for example
         * feedMode Single is written as "Single".
         */
        fun createIntent(
            context: Context,
            initialIndex: Int = 0,
            initialVideoUrl: String = "",
            initialContentId: String = "",
            playerName: String = "",
            feedMode: VideoPlayerFeedMode = VideoPlayerFeedMode.Single,
            sourceType: String = "",
            startPosition: Long = 0L
        ): Intent = Intent(context, VideoPlayerActivity::class.java)
            .putExtra(EXTRA_VIDEO_URL, initialVideoUrl)
            .putExtra(EXTRA_POSITION, initialIndex)
            .putExtra(EXTRA_CONTENT_ID, initialContentId)
            .putExtra(EXTRA_FEED_MODE, feedMode.name)
            .putExtra(EXTRA_PLAYER_NAME, playerName)
            .putExtra(EXTRA_FAVORITE_HISTORY_SOURCE, sourceType)
            .putExtra(EXTRA_START_POSITION, startPosition)
    }
}
