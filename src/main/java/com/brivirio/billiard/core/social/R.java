package com.brivirio.billiard.core.social;

/**
 * core-social 模块资源引用包装类。
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_jverification_auth_dialog = 0x7f08007e;
        public static int bg_jverification_auth_primary = 0x7f08007f;
        public static int bg_jverification_auth_secondary = 0x7f080080;
        public static int ic_jverification_privacy_checked = 0x7f080124;
        public static int ic_jverification_privacy_unchecked = 0x7f080125;
    }
}
