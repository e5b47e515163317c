/*
 * Maps the media package's resource names to int IDs, grouped into nested drawable and string
 * classes that, like R itself, have private constructors. Within each group the fields are listed
 * alphabetically and their IDs rise in the same order.
 */
package com.brivirio.billiard.core.media;

public final class R {
    /**
     * The private constructor keeps R a pure namespace whose members are reached only through the
     * nested classes.
     */
    private R() {
    }

    /**
     * The six drawable IDs are public static but not final, so javac does not inline them into
     * callers, and each use reads the field's current value.
     */
    public static final class drawable {
        private drawable() {
        }

        public static int ic_floating_close = 2131230991;
        public static int ic_live_audio_pause = 2131231024;
        public static int ic_live_audio_play = 2131231025;
        public static int ic_live_audio_stop = 2131231026;
        public static int ic_stat_live_audio = 2131231102;
        public static int ic_taiqiu = 2131231117;
    }

    /**
     * Of the twenty-two string IDs, the twenty-one core_media_ entries form one consecutive run
     * from 2131886672 to 2131886692.
     */
    public static final class string {
        private string() {
        }

        public static int core_media_exit_fullscreen = 2131886672;
        public static int core_media_fullscreen = 2131886673;
        public static int core_media_live_audio_action_pause = 2131886674;
        public static int core_media_live_audio_action_play = 2131886675;
        public static int core_media_live_audio_action_stop = 2131886676;
        public static int core_media_live_audio_channel_description = 2131886677;
        public static int core_media_live_audio_channel_name = 2131886678;
        public static int core_media_live_audio_paused = 2131886679;
        public static int core_media_live_audio_playing = 2131886680;
        public static int core_media_live_audio_stream_failed = 2131886681;
        public static int core_media_live_badge = 2131886682;
        public static int core_media_live_buffering = 2131886683;
        public static int core_media_live_disconnected = 2131886684;
        public static int core_media_loading = 2131886685;
        public static int core_media_mini_player = 2131886686;
        public static int core_media_mini_player_close = 2131886687;
        public static int core_media_mini_player_expand = 2131886688;
        public static int core_media_overlay_permission_required = 2131886689;
        public static int core_media_quality_hd = 2131886690;
        public static int core_media_quality_title = 2131886691;
        public static int core_media_refresh = 2131886692;
        /**
         * This name has no core_media_ prefix, and its ID, 2131887658, lies far past the end of
         * that run.
         */
        public static int multiple_reconnection_failures = 2131887658;
    }
}
