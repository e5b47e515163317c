// Stand-in for the Tencent LiteAV VOD player (com.tencent.rtmp): decodes and draws nothing, checks no licence.
// startVodPlay(url) reports on the main looper PLAY_EVT_VOD_PLAY_PREPARED and, when it plays (auto play, or a later
// resume), PLAY_EVT_PLAY_BEGIN, PLAY_EVT_RCV_FIRST_I_FRAME and PLAY_EVT_CHANGE_RESOLUTION (1280x720); then every
// 500 ms a progress event (EVT_PLAY_PROGRESS_MS, EVT_PLAY_DURATION_MS of a 60 s clip, plus STUB_RATE and STUB_MUTE)
// and a net status (VIDEO_FPS 25), and PLAY_EVT_PLAY_END at the end unless looping. pause stops the clock, resume
// restarts it, seek moves the position and reports it, setRate scales how far each tick moves. An empty URL reports
// PLAY_ERR_NET_DISCONNECT. While a looping player plays its clock never runs dry: advance Robolectric's looper by
// time (idleFor), not with runToEndOfTasks.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    static final int DURATION_MS = 60_000, TICK_MS = 500, WIDTH = 1280, HEIGHT = 720;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXVodPlayListener listener;
    private boolean autoPlay = true, loop, mute, started, begun, paused;
    private int clock;
    private float rate = 1f;
    private long positionMs;

    public TXVodPlayer(Context context) {}

    public void setVodListener(ITXVodPlayListener listener) { this.listener = listener; }

    public void setPlayerView(TXCloudVideoView view) {}

    public void setRenderMode(int mode) {}

    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }

    public void setLoop(boolean loop) { this.loop = loop; }

    public void setMute(boolean mute) { this.mute = mute; }

    public void setRate(float rate) { this.rate = rate > 0f ? rate : 1f; }

    public int startVodPlay(String url) {
        stopPlay(false);
        if (url == null || url.trim().isEmpty()) {
            handler.post(() -> event(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, new Bundle()));
            return -1;
        }
        started = true;
        paused = !autoPlay;
        handler.post(() -> {
            event(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED, new Bundle());
            if (autoPlay && !paused) begin();
        });
        return 0;
    }

    private void begin() {
        if (begun || !started) return;
        begun = true;
        event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
        event(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, new Bundle());
        Bundle size = new Bundle();
        size.putInt(TXLiveConstants.EVT_PARAM1, WIDTH);
        size.putInt(TXLiveConstants.EVT_PARAM2, HEIGHT);
        event(TXLiveConstants.PLAY_EVT_CHANGE_RESOLUTION, size);
        startClock();
    }

    private void startClock() {
        if (paused || !started) return;
        int id = ++clock;
        handler.postDelayed(() -> tick(id), TICK_MS);
    }

    private void tick(int id) {
        if (id != clock) return;
        positionMs += (long) (TICK_MS * rate);
        boolean ended = positionMs >= DURATION_MS;
        if (ended && loop) positionMs %= DURATION_MS;
        else if (ended) positionMs = DURATION_MS;
        progress();
        Bundle status = new Bundle();
        status.putInt(TXLiveConstants.NET_STATUS_VIDEO_FPS, 25);
        status.putInt(TXLiveConstants.NET_STATUS_VIDEO_WIDTH, WIDTH);
        status.putInt(TXLiveConstants.NET_STATUS_VIDEO_HEIGHT, HEIGHT);
        ITXVodPlayListener l = listener;
        if (l != null) l.onNetStatus(this, status);
        if (ended && !loop) {
            clock++;
            started = false;
            event(TXLiveConstants.PLAY_EVT_PLAY_END, new Bundle());
        } else if (id == clock) {
            handler.postDelayed(() -> tick(id), TICK_MS);
        }
    }

    private void progress() {
        Bundle b = new Bundle();
        b.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, (int) positionMs);
        b.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, DURATION_MS);
        b.putInt(TXLiveConstants.EVT_PLAYABLE_DURATION_MS, DURATION_MS);
        b.putFloat("STUB_RATE", rate);
        b.putBoolean("STUB_MUTE", mute);
        event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, b);
    }

    private void event(int code, Bundle param) {
        ITXVodPlayListener l = listener;
        if (l != null) l.onPlayEvent(this, code, param);
    }

    public void pause() {
        paused = true;
        clock++;
    }

    public void resume() {
        if (!started || !paused) return;
        paused = false;
        if (begun) startClock(); else handler.post(this::begin);
    }

    /** Seconds. */
    public void seek(float seconds) {
        positionMs = Math.max(0, Math.min(DURATION_MS, (long) (seconds * 1000f)));
        if (started) handler.post(this::progress);
    }

    public void seek(int seconds) { seek((float) seconds); }

    /** Seconds. */
    public float getCurrentPlaybackTime() { return positionMs / 1000f; }

    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        clock++;
        started = begun = paused = false;
        positionMs = 0;
        return 0;
    }
}
