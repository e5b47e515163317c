package com.brivirio.billiard.feature.auth;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int ic_auth_check = 2131230954;
        public static int ic_auth_close = 2131230955;
        public static int ic_auth_country_chevron = 2131230956;
        public static int ic_svg_record_success = 2131231123;

        private drawable() {
        }
    }

    public static final class string {
        public static int auth_agreement_checked_content_description = 2131886521;
        public static int auth_agreement_prefix = 2131886522;
        public static int auth_agreement_required_confirm = 2131886523;
        public static int auth_agreement_required_message = 2131886524;
        public static int auth_agreement_required_title = 2131886525;
        public static int auth_agreement_unchecked_content_description = 2131886526;
        public static int auth_and = 2131886527;
        public static int auth_close_content_description = 2131886528;
        public static int auth_country_code = 2131886529;
        public static int auth_device_limit_message = 2131886530;
        public static int auth_device_limit_title = 2131886531;
        public static int auth_forced_logout_message = 2131886532;
        public static int auth_forced_logout_title = 2131886533;
        public static int auth_get_sms_code = 2131886534;
        public static int auth_got_it = 2131886535;
        public static int auth_internal_login_failed = 2131886536;
        public static int auth_invite_code_hint = 2131886537;
        public static int auth_login = 2131886538;
        public static int auth_login_tip = 2131886539;
        public static int auth_network_error = 2131886540;
        public static int auth_one_tap_cancelled = 2131886541;
        public static int auth_one_tap_failed = 2131886542;
        public static int auth_one_tap_login = 2131886543;
        public static int auth_one_tap_unsupported = 2131886544;
        public static int auth_other_login = 2131886545;
        public static int auth_other_login_method = 2131886546;
        public static int auth_phone_hint = 2131886547;
        public static int auth_phone_invalid = 2131886548;
        public static int auth_phone_login_description = 2131886549;
        public static int auth_phone_login_title = 2131886550;
        public static int auth_privacy_policy = 2131886551;
        public static int auth_privacy_policy_book_title = 2131886552;
        public static int auth_session_expired = 2131886553;
        public static int auth_sms_code_empty = 2131886554;
        public static int auth_sms_code_hint = 2131886555;
        public static int auth_sms_code_send_failed = 2131886556;
        public static int auth_sms_code_sent = 2131886557;
        public static int auth_sms_countdown = 2131886558;
        public static int auth_user_agreement = 2131886559;
        public static int auth_user_agreement_book_title = 2131886560;
        public static int auth_wechat = 2131886561;
        public static int auth_wechat_auth_failed = 2131886562;
        public static int auth_wechat_cancelled = 2131886563;
        public static int auth_wechat_complete_description = 2131886564;
        public static int auth_wechat_complete_enter = 2131886565;
        public static int auth_wechat_complete_invitation_hint = 2131886566;
        public static int auth_wechat_complete_title = 2131886567;
        public static int auth_wechat_complete_via_wechat = 2131886568;
        public static int auth_wechat_launch_failed = 2131886569;
        public static int auth_wechat_not_installed = 2131886570;
        public static int common_cancel = 2131886606;
        public static int common_unknown_error = 2131886669;
        public static int mine_account_deletion_agree_prefix = 2131887302;
        public static int mine_account_deletion_agreement = 2131887303;
        public static int mine_account_deletion_apply_date = 2131887304;
        public static int mine_account_deletion_bound_mobile = 2131887305;
        public static int mine_account_deletion_cancel_application = 2131887306;
        public static int mine_account_deletion_cancel_dialog_desc = 2131887307;
        public static int mine_account_deletion_cancel_dialog_title = 2131887308;
        public static int mine_account_deletion_cancel_failed = 2131887309;
        public static int mine_account_deletion_cancel_success = 2131887310;
        public static int mine_account_deletion_confirm_cancel = 2131887311;
        public static int mine_account_deletion_confirm_submit = 2131887312;
        public static int mine_account_deletion_confirm_title = 2131887313;
        public static int mine_account_deletion_current_account = 2131887314;
        public static int mine_account_deletion_days = 2131887315;
        public static int mine_account_deletion_get_code = 2131887317;
        public static int mine_account_deletion_identity_verify = 2131887318;
        public static int mine_account_deletion_logout = 2131887319;
        public static int mine_account_deletion_next = 2131887320;
        public static int mine_account_deletion_notice_item_1_body = 2131887321;
        public static int mine_account_deletion_notice_item_1_title = 2131887322;
        public static int mine_account_deletion_notice_item_2_body = 2131887323;
        public static int mine_account_deletion_notice_item_2_title = 2131887324;
        public static int mine_account_deletion_notice_item_3_body = 2131887325;
        public static int mine_account_deletion_notice_item_3_title = 2131887326;
        public static int mine_account_deletion_notice_item_4_body = 2131887327;
        public static int mine_account_deletion_notice_item_4_title = 2131887328;
        public static int mine_account_deletion_notice_title = 2131887329;
        public static int mine_account_deletion_remaining_days = 2131887330;
        public static int mine_account_deletion_sms_code = 2131887331;
        public static int mine_account_deletion_sms_hint = 2131887332;
        public static int mine_account_deletion_submit = 2131887333;
        public static int mine_account_deletion_submit_countdown = 2131887334;
        public static int mine_account_deletion_submit_dialog_desc = 2131887335;
        public static int mine_account_deletion_submit_dialog_title = 2131887336;
        public static int mine_account_deletion_submit_failed = 2131887337;
        public static int mine_account_deletion_submitted_desc = 2131887338;
        public static int mine_account_deletion_submitted_title = 2131887339;
        public static int mine_account_deletion_title = 2131887340;
        public static int mine_account_deletion_verify_mobile_title = 2131887341;
        public static int mine_account_deletion_warning = 2131887342;
        public static int mine_settings_logout_success = 2131887549;
        public static int mine_settings_logout_sync_failed = 2131887550;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_Billiard_AuthOverlay = 2131951706;
        public static int Theme_Billiard_AuthOverlay = 2131952347;
        public static int Theme_Billiard_AuthPage = 2131952348;

        private style() {
        }
    }
}
