/*
 * Int IDs for five drawable resources, held in a nested drawable class; both classes have private
 * constructors.
 */
package com.brivirio.billiard.core.social;

/**
 * Placeholder R class for module social
 */
public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        /**
         * The three bg_ IDs are consecutive, as are the two ic_ privacy icons, 2131231006 and
         * 2131231007.
         */
        public static int bg_jverification_auth_dialog = 2131230846;
        public static int bg_jverification_auth_primary = 2131230847;
        public static int bg_jverification_auth_secondary = 2131230848;
        public static int ic_jverification_privacy_checked = 2131231006;
        public static int ic_jverification_privacy_unchecked = 2131231007;
    }
}
