// Stand-in for the Tencent LiteAV live player (com.tencent.live2.impl): plays nothing and draws nothing. startLivePlay
// with a URL reports, on the main looper, connected, loading, first playing and a 1280x720 size, then statistics
// every 2 s (25 fps; audio bitrate 0 while the audio is paused) until stopPlay; an empty URL reports
// V2TXLIVE_ERROR_INVALID_PARAMETER. No licence is checked.
package com.tencent.live2.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.tencent.live2.V2TXLiveCode;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class V2TXLivePlayerImpl implements V2TXLivePlayer {
    static final int WIDTH = 1280, HEIGHT = 720, STATS_MS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile V2TXLivePlayerObserver observer;
    private volatile boolean playing, audioPaused;

    public V2TXLivePlayerImpl(Context context) {}

    @Override public int setObserver(V2TXLivePlayerObserver observer) { this.observer = observer; return 0; }

    /**
     * The view, fill mode and cache times are ignored, while the real player draws into the view
     * and sizes its buffer by them.
     */
    @Override public int setRenderView(TXCloudVideoView view) { return 0; }

    @Override public int setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode) { return 0; }

    @Override public int setCacheParams(float minTime, float maxTime) { return 0; }

    @Override public int startLivePlay(String url) {
        stopPlay();
        if (url == null || url.trim().isEmpty()) {
            handler.post(() -> {
                V2TXLivePlayerObserver o = observer;
                if (o != null) o.onError(this, V2TXLiveCode.V2TXLIVE_ERROR_INVALID_PARAMETER, "empty url", new Bundle());
            });
            return V2TXLiveCode.V2TXLIVE_ERROR_INVALID_PARAMETER;
        }
        playing = true;
        handler.post(() -> {
            V2TXLivePlayerObserver o = observer;
            if (o == null) return;
            o.onConnected(this, new Bundle());
            o.onVideoLoading(this, new Bundle());
            o.onVideoPlaying(this, true, new Bundle());
            o.onVideoResolutionChanged(this, WIDTH, HEIGHT);
        });
        handler.postDelayed(this::tick, STATS_MS);
        return V2TXLiveCode.V2TXLIVE_OK;
    }

    private void tick() {
        if (!playing) return;
        // The figures are fixed, where the real player measures them: 1500 video plus 64 audio
        // gives netSpeed 1564, or 1500 once audio is paused.
        V2TXLiveDef.V2TXLivePlayerStatistics s = new V2TXLiveDef.V2TXLivePlayerStatistics();
        s.fps = 25;
        s.width = WIDTH;
        s.height = HEIGHT;
        s.videoBitrate = 1500;
        s.audioBitrate = audioPaused ? 0 : 64;
        s.netSpeed = s.videoBitrate + s.audioBitrate;
        V2TXLivePlayerObserver o = observer;
        if (o != null) o.onStatisticsUpdate(this, s);
        handler.postDelayed(this::tick, STATS_MS);
    }

    @Override public int stopPlay() {
        playing = false;
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    @Override public int isPlaying() { return playing ? 1 : 0; }

    @Override public int pauseAudio() { audioPaused = true; return 0; }

    @Override public int resumeAudio() { audioPaused = false; return 0; }
}
