/*
 * Runs a foreground service that streams a live URL's audio with the Tencent V2TXLivePlayer and
 * keeps a media-style notification in step with it. onCreate creates the channel, attaches the
 * service as LiveAudioBackground's control and builds the MediaSession; each onStartCommand
 * records currentSession, enters the foreground, and then creates the player or points it at a new
 * URL. Play/pause from notification broadcasts or the MediaSession goes through togglePlayPause,
 * which flips isPaused and reposts the notification. Stream errors and MediaSession stop go
 * through LiveAudioBackground.stop, which ends in onDestroy, where everything is released and the
 * singleton is told through onServiceDestroyed.
 */
package com.brivirio.billiard.core.media

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.session.MediaSession
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.widget.Toast
import androidx.core.app.ServiceCompat
import com.tencent.live2.V2TXLivePlayer
import com.tencent.live2.V2TXLivePlayerObserver
import com.tencent.live2.impl.V2TXLivePlayerImpl
import com.brivirio.billiard.core.common.AppLogger
import com.brivirio.billiard.core.common.ui.AppToast

/**
 * 仅音频后台播放前台服务。
 *
 * 设计要点：
 * - 由 [LiveAudioBackground.start] 启动，本服务拥有 [V2TXLivePlayer] 实例负责拉流。
 * - 通过 [MediaSession] + MediaStyle 通知展示播放/暂停/关闭按钮，按钮点击以广播交给 [LiveAudioActionReceiver]。
 * - 前台服务类型：Android 10+ 使用 [ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK]。
 * - 播放器生命周期：[LiveAudioBackground.stop] 调用 stopService 触发 [onDestroy]，统一 stopPlay 并释放 MediaSession。
 */
class LiveAudioBackgroundService : Service(), LiveAudioBackground.LiveAudioControl {
    /**
     * Created on the first start command that has a non-blank URL, and nulled only in onDestroy.
     */
    private var player: V2TXLivePlayer? = null
    private var mediaSession: MediaSession? = null
    /**
     * The service's own copy of the session; it supplies the notification title and the previous
     * URL used to detect a stream change.
     */
    private var currentSession: LiveAudioBackground.LiveAudioSession? = null
    /**
     * Drives the notification text, icon and label and decides whether a MediaSession play or
     * pause request needs a toggle.
     */
    private var isPaused = false

    override fun onCreate() {
        super.onCreate()
        // The channel must exist before startForeground posts on it; creating a channel that
        // already exists is allowed, so repeating this in every onCreate does no harm.
        ensureChannel(this)
        // Attached before any start command runs, so ACTION_PLAY_PAUSE reaches this instance as
        // soon as it exists.
        LiveAudioBackground.attachControl(this)
        val session = MediaSession(applicationContext, "LiveAudioSession").apply {
            setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS or MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS)
            setCallback(object : MediaSession.Callback() {
                override fun onPlay() {
                    // Passes the target state rather than toggling blindly: onPlay while already
                    // playing does nothing.
                    postPlayPauseToggleIfNeeded(false)
                }

                override fun onPause() {
                    postPlayPauseToggleIfNeeded(true)
                }

                override fun onStop() {
                    // Goes through the singleton rather than stopSelf so the shared session state
                    // is cleared as well.
                    LiveAudioBackground.stop(applicationContext)
                }
            })
            isActive = true
        }
        mediaSession = session
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent also ends up here as a blank URL.
        val liveUrl = intent?.getStringExtra(EXTRA_LIVE_URL).orEmpty()
        if (liveUrl.isBlank()) {
            // stopSelf leads to onDestroy, which clears the singleton's session through
            // onServiceDestroyed.
            stopSelf()
            return START_NOT_STICKY
        }
        val titleText = intent?.getStringExtra(EXTRA_TITLE).orEmpty()
        // Captured before currentSession is overwritten so the branch below can tell whether the
        // URL changed.
        val previousUrl = currentSession?.liveUrl
        currentSession = LiveAudioBackground.LiveAudioSession(
            matchId = intent?.getStringExtra(EXTRA_MATCH_ID).orEmpty(),
            liveUrl = liveUrl,
            title = titleText
        )
        // Every start command resumes playback: if the user had paused, audio resumes and isPaused
        // resets, so the notification built next shows the playing state.
        if (isPaused) player?.resumeAudio()
        isPaused = false

        // Runs on every command, after the isPaused reset so the posted notification matches, and
        // so a service launched with startForegroundService always calls startForeground.
        startForegroundNotification()
        // One player per service instance. A later start with a different URL restarts the
        // existing player on the new stream.
        if (player == null) {
            player = V2TXLivePlayerImpl(applicationContext).apply {
                // 缓存时间在 1–5 秒之间自动调整。
                setCacheParams(1f, 5f)
                setObserver(object : V2TXLivePlayerObserver() {
                    override fun onError(player: V2TXLivePlayer?, code: Int, msg: String?, extraInfo: Bundle?) {
                        AppLogger.e(TAG, "仅音频拉流失败: $code $msg")
                        // Wrapped so a toast failure cannot prevent the stop below.
                        runCatching {
                            AppToast.makeText(
                                applicationContext,
                                R.string.core_media_live_audio_stream_failed,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        // Any stream error ends background playback completely: the state is
                        // cleared and the service is stopped.
                        LiveAudioBackground.stop(applicationContext)
                    }

                    override fun onConnected(player: V2TXLivePlayer?, extraInfo: Bundle?) {
                        // 仅记录连接建立事件。
                        AppLogger.w(TAG, "onConnected")
                    }
                })
                // Playback starts only after the observer is set, so errors from the first
                // connection are reported.
                startLivePlay(liveUrl)
            }
        } else if (previousUrl != liveUrl) {
            // With the same URL the running stream is left untouched.
            player?.stopPlay()
            player?.startLivePlay(liveUrl)
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Guarded so the player reference is dropped and cleanup continues even if stopPlay
        // throws.
        runCatching { player?.stopPlay() }
        player = null
        mediaSession?.apply {
            isActive = false
            release()
        }
        mediaSession = null
        currentSession = null
        // Called last; the identity check in detachControl keeps this from clearing a newer
        // instance's control.
        LiveAudioBackground.onServiceDestroyed(this)
        super.onDestroy()
    }

    override fun togglePlayPause() {
        // Ignored until the player exists, such as a play/pause broadcast that arrives before the
        // first valid start.
        val activePlayer = player ?: return
        isPaused = !isPaused
        if (isPaused) {
            activePlayer.pauseAudio()
        } else {
            activePlayer.resumeAudio()
        }
        // Reposts under the same notification id, replacing the foreground notification in place
        // instead of calling startForeground again.
        notifyForeground()
    }

    private fun postPlayPauseToggleIfNeeded(toPause: Boolean) {
        player ?: return
        // Example: onPause while isPaused is already true returns here, so a second pause does not
        // resume audio.
        if (toPause == isPaused) return
        togglePlayPause()
    }

    private fun startForegroundNotification() {
        val notification = buildNotification()
        // 0 is passed below Android 10, where foreground service types do not exist.
        val foregroundType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK
        } else {
            0
        }
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, foregroundType)
    }

    private fun notifyForeground() {
        // If the manager is unavailable the notification is simply not refreshed.
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        manager.notify(NOTIFICATION_ID, buildNotification())
    }

    private fun buildNotification(): Notification {
        val session = currentSession
        // A missing or blank title falls back to the live badge string.
        val title = session?.title.orEmpty().ifBlank { getString(R.string.core_media_live_badge) }
        val pause = getString(
            if (isPaused) R.string.core_media_live_audio_paused else R.string.core_media_live_audio_playing
        )
        // The icon shows what tapping will do: paused shows play, playing shows pause.
        val playPauseIcon = if (isPaused) {
            R.drawable.ic_live_audio_play
        } else {
            R.drawable.ic_live_audio_pause
        }
        val playPauseLabel = getString(
            if (isPaused) R.string.core_media_live_audio_action_play else R.string.core_media_live_audio_action_pause
        )

        val builder = Notification.Builder(applicationContext, CHANNEL_ID).apply {
            setContentTitle(title)
            setContentText(pause)
            setSmallIcon(R.drawable.ic_stat_live_audio)
            setOngoing(true)
            // Together with the low-importance channel, this keeps the repeated notify calls on
            // each toggle from alerting again.
            setOnlyAlertOnce(true)
            setVisibility(Notification.VISIBILITY_PUBLIC)
            // 点击通知本体：广播 ACTION_OPEN，停止后台播放并回到应用内赛事详情。
            setContentIntent(actionPendingIntent(LiveAudioBackground.ACTION_OPEN, 1))
            // The play/pause action is index 0 and stop is index 1; setShowActionsInCompactView(0,
            // 1) below relies on this order.
            addAction(playPauseIcon, playPauseLabel, actionPendingIntent(LiveAudioBackground.ACTION_PLAY_PAUSE, 2))
            addAction(
                R.drawable.ic_live_audio_stop,
                getString(R.string.core_media_live_audio_action_stop),
                actionPendingIntent(LiveAudioBackground.ACTION_STOP, 3)
            )
            // The style is applied only while the MediaSession exists; onCreate creates it before
            // any notification is built.
            mediaSession?.let { activeSession ->
                setStyle(
                    Notification.MediaStyle()
                        .setMediaSession(activeSession.sessionToken)
                        .setShowActionsInCompactView(0, 1)
                )
            }
        }

        return builder.build()
    }

    /**
     * Each action gets its own request code, 1 to 3, so its PendingIntent is kept apart;
     * FLAG_IMMUTABLE satisfies the explicit mutability flag Android 12 and later require.
     */
    private fun actionPendingIntent(action: String, requestCode: Int): PendingIntent {
        val pendingIntent = Intent(applicationContext, LiveAudioActionReceiver::class.java)
            .setAction(action)
        return PendingIntent.getBroadcast(
            applicationContext,
            requestCode,
            pendingIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun ensureChannel(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.core_media_live_audio_channel_name),
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = context.getString(R.string.core_media_live_audio_channel_description)
            // The channel is silent, in line with its low importance.
            setSound(null, null)
        }
        manager.createNotificationChannel(channel)
    }

    companion object {
        private const val TAG = "LiveAudioBgService"
        /**
         * Shared by startForeground and notify so each update replaces the same notification.
         */
        private const val NOTIFICATION_ID = 10086
        const val CHANNEL_ID = "live_audio_playback"
        /**
         * These extra keys are written by LiveAudioBackground.start and read in onStartCommand.
         */
        const val EXTRA_MATCH_ID = "extra_live_audio_match_id"
        const val EXTRA_LIVE_URL = "extra_live_audio_url"
        const val EXTRA_TITLE = "extra_live_audio_title"
    }
}
