package com.brivirio.billiard.core.media;

/**
 * core-media 模块资源引用包装类。
 */
public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int core_media_loading = 0x7f12025e;
        public static int core_media_fullscreen = 0x7f120252;
        public static int core_media_exit_fullscreen = 0x7f120251;
        public static int core_media_mini_player = 0x7f12025f;
        public static int core_media_mini_player_expand = 0x7f120261;
        public static int core_media_mini_player_close = 0x7f120260;
        public static int core_media_overlay_permission_required = 0x7f120262;
        public static int core_media_playback_speed = 0x7f120263;
        public static int core_media_playback_speed_action = 0x7f120264;
        public static int core_media_playback_speed_close = 0x7f120265;
        public static int core_media_quality_title = 0x7f120267;
        public static int core_media_quality_hd = 0x7f120266;
        public static int core_media_refresh = 0x7f120268;
        public static int core_media_live_badge = 0x7f12025b;
        public static int core_media_replay_badge = 0x7f120269;
        public static int core_media_live_buffering = 0x7f12025c;
        public static int core_media_live_disconnected = 0x7f12025d;
        public static int core_media_live_audio_playing = 0x7f120259;
        public static int core_media_live_audio_paused = 0x7f120258;
        public static int core_media_live_audio_channel_name = 0x7f120257;
        public static int core_media_live_audio_channel_description = 0x7f120256;
        public static int core_media_live_audio_action_play = 0x7f120254;
        public static int core_media_live_audio_action_pause = 0x7f120253;
        public static int core_media_live_audio_action_stop = 0x7f120255;
        public static int core_media_live_audio_stream_failed = 0x7f12025a;
        public static int multiple_reconnection_failures = 0x7f12063e;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_floating_close = 0x7f080113;
        public static int ic_live_audio_pause = 0x7f080136;
        public static int ic_live_audio_play = 0x7f080137;
        public static int ic_live_audio_stop = 0x7f080138;
        public static int ic_stat_live_audio = 0x7f08018a;
        public static int ic_taiqiu = 0x7f080199;
    }
}
