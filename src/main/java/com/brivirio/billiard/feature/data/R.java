package com.brivirio.billiard.feature.data;

public final class R {

    private R() {
    }

    public static final class anim {
        public static int slide_in_from_right = 0x7f01002c;
        public static int slide_out_to_right = 0x7f01002d;
        public static int stay = 0x7f01002e;

        private anim() {
        }
    }

    public static final class drawable {
        public static int ic_fill = 0x7f08010a;
        public static int ic_help = 0x7f080112;
        public static int ic_pk_switch = 0x7f080163;
        public static int ic_pk_vs = 0x7f080164;
        public static int ic_profile = 0x7f08016b;
        public static int ic_selectd_true = 0x7f080173;
        public static int ic_star_empty = 0x7f08017c;
        public static int ic_star_full = 0x7f08017d;
        public static int ic_svg_calendar = 0x7f080180;
        public static int ic_tourname_local = 0x7f080190;
        public static int ic_tourname_status_1 = 0x7f080191;
        public static int ic_tourname_status_2 = 0x7f080192;
        public static int player_profile_header_bg = 0x7f08022a;
        public static int player_profile_live_match_bg = 0x7f08022b;

        private drawable() {
        }
    }

    public static final class string {
        public static int data_ability_radar = 0x7f120268;
        public static int data_age = 0x7f120269;
        public static int data_basic_info = 0x7f12026a;
        public static int data_booking_cancelled = 0x7f12026b;
        public static int data_booking_content_description = 0x7f12026c;
        public static int data_booking_failed = 0x7f12026d;
        public static int data_booking_success = 0x7f12026e;
        public static int data_break_and_run_rate = 0x7f12026f;
        public static int data_break_run = 0x7f120270;
        public static int data_career_overview = 0x7f120271;
        public static int data_cbsa_national_ranking = 0x7f120272;
        public static int data_chinese_eight_ball_ranking = 0x7f120273;
        public static int data_clearance_rate = 0x7f120275;
        public static int data_clearance_run = 0x7f120276;
        public static int data_country_region = 0x7f120277;
        public static int data_data_source = 0x7f120278;
        public static int data_duration = 0x7f12027a;
        public static int data_empty = 0x7f12027b;
        public static int data_empty_placeholder = 0x7f12027c;
        public static int data_filter_all = 0x7f12027d;
        public static int data_follow = 0x7f12027e;
        public static int data_followed = 0x7f12027f;
        public static int data_history_champion = 0x7f120280;
        public static int data_history_city = 0x7f120281;
        public static int data_history_global_final = 0x7f120282;
        public static int data_history_prize = 0x7f120283;
        public static int data_history_rank_format = 0x7f120284;
        public static int data_history_runner_up = 0x7f120285;
        public static int data_history_section_title = 0x7f120286;
        public static int data_history_super_station = 0x7f120287;
        public static int data_history_third_place = 0x7f120288;
        public static int data_history_year = 0x7f120289;
        public static int data_honor_date_format = 0x7f12028a;
        public static int data_honor_rank = 0x7f12028b;
        public static int data_icea_world_ranking = 0x7f12028c;
        public static int data_last_update = 0x7f12028d;
        public static int data_leaderboard_player = 0x7f12028e;
        public static int data_leaderboard_power = 0x7f12028f;
        public static int data_leaderboard_role = 0x7f120290;
        public static int data_live_signal_content_description = 0x7f120291;
        public static int data_main_honors = 0x7f120292;
        public static int data_match_count = 0x7f120293;
        public static int data_match_ended = 0x7f120294;
        public static int data_match_live = 0x7f120295;
        public static int data_match_not_started = 0x7f120296;
        public static int data_match_time_format = 0x7f120297;
        public static int data_match_vs = 0x7f120298;
        public static int data_miss_rate = 0x7f120299;
        public static int data_official_player_empty = 0x7f12029a;
        public static int data_official_player_ranking_title = 0x7f12029b;
        public static int data_official_player_sort_desc = 0x7f12029c;
        public static int data_official_player_source_2026 = 0x7f12029d;
        public static int data_pk = 0x7f12029e;
        public static int data_pk_developing = 0x7f12029f;
        public static int data_pk_empty = 0x7f1202a0;
        public static int data_pk_hot_players = 0x7f1202a1;
        public static int data_pk_key_stats = 0x7f1202a2;
        public static int data_pk_rank_empty = 0x7f1202a3;
        public static int data_pk_same_player = 0x7f1202a4;
        public static int data_pk_search_hint = 0x7f1202a5;
        public static int data_pk_switch_player = 0x7f1202a6;
        public static int data_player = 0x7f1202a7;
        public static int data_player_best_rank_label_placeholder = 0x7f1202a8;
        public static int data_player_best_rank_placeholder = 0x7f1202a9;
        public static int data_player_big_gold_count = 0x7f1202aa;
        public static int data_player_big_gold_rate = 0x7f1202ab;
        public static int data_player_birthday = 0x7f1202ac;
        public static int data_player_career_data = 0x7f1202ad;
        public static int data_player_championship_count = 0x7f1202ae;
        public static int data_player_clearance_count = 0x7f1202af;
        public static int data_player_current_match_error = 0x7f1202b0;
        public static int data_player_current_win_streak = 0x7f1202b1;
        public static int data_player_data_empty = 0x7f1202b2;
        public static int data_player_detail_unavailable = 0x7f1202b3;
        public static int data_player_dynamics_empty = 0x7f1202b4;
        public static int data_player_eight_ball = 0x7f1202b5;
        public static int data_player_event_count = 0x7f1202b6;
        public static int data_player_follow_failed = 0x7f1202b7;
        public static int data_player_foul_count = 0x7f1202b8;
        public static int data_player_foul_forcing_rate = 0x7f1202b9;
        public static int data_player_frame_count = 0x7f1202ba;
        public static int data_player_frame_win_count = 0x7f1202bb;
        public static int data_player_frame_win_rate = 0x7f1202bc;
        public static int data_player_grade_label = 0x7f1202bd;
        public static int data_player_grade_unit = 0x7f1202be;
        public static int data_player_grade_value_placeholder = 0x7f1202bf;
        public static int data_player_highest_win_streak = 0x7f1202c0;
        public static int data_player_info_empty = 0x7f1202c1;
        public static int data_player_loss_count = 0x7f1202c2;
        public static int data_player_loss_label = 0x7f1202c3;
        public static int data_player_missed_opportunity_count = 0x7f1202c4;
        public static int data_player_name = 0x7f1202c5;
        public static int data_player_name_with_alias = 0x7f1202c6;
        public static int data_player_nickname = 0x7f1202c7;
        public static int data_player_nine_ball = 0x7f1202c8;
        public static int data_player_no_honors = 0x7f1202c9;
        public static int data_player_origin = 0x7f1202ca;
        public static int data_player_profile_fetching = 0x7f1202cb;
        public static int data_player_profile_timeout = 0x7f1202cc;
        public static int data_player_rank_history_empty = 0x7f1202cd;
        public static int data_player_rank_history_rank_header = 0x7f1202ce;
        public static int data_player_rank_history_season = 0x7f1202cf;
        public static int data_player_rank_history_subtitle = 0x7f1202d0;
        public static int data_player_rank_history_title = 0x7f1202d1;
        public static int data_player_rankings_clearance = 0x7f1202d2;
        public static int data_player_rankings_potting = 0x7f1202d3;
        public static int data_player_recent_five = 0x7f1202d4;
        public static int data_player_recent_result_placeholder = 0x7f1202d5;
        public static int data_player_refresh_failed = 0x7f1202d6;
        public static int data_player_run_clear_count = 0x7f1202d7;
        public static int data_player_schedule_empty = 0x7f1202d8;
        public static int data_player_schedule_month_title = 0x7f1202d9;
        public static int data_player_schedule_next_year = 0x7f1202da;
        public static int data_player_schedule_prev_year = 0x7f1202db;
        public static int data_player_schedule_year_label = 0x7f1202dc;
        public static int data_player_small_gold_count = 0x7f1202dd;
        public static int data_player_small_gold_rate = 0x7f1202de;
        public static int data_player_win_label = 0x7f1202df;
        public static int data_player_years_playing = 0x7f1202e0;
        public static int data_points = 0x7f1202e1;
        public static int data_power_value = 0x7f1202e2;
        public static int data_prize = 0x7f1202e3;
        public static int data_pull_search_hint = 0x7f1202e4;
        public static int data_pull_search_name_hint = 0x7f1202e5;
        public static int data_pull_search_tournament_player_hint = 0x7f1202e6;
        public static int data_rank = 0x7f1202e7;
        public static int data_ranking_chinese_eight_ball = 0x7f1202e8;
        public static int data_ranking_chinese_nine_ball = 0x7f1202e9;
        public static int data_ranking_group_empty = 0x7f1202ea;
        public static int data_ranking_group_load_failed = 0x7f1202eb;
        public static int data_ranking_other = 0x7f1202ec;
        public static int data_role_position = 0x7f1202ee;
        public static int data_schedule_next = 0x7f1202ef;
        public static int data_schedule_prev = 0x7f1202f0;
        public static int data_score = 0x7f1202f1;
        public static int data_search_back = 0x7f1202f2;
        public static int data_search_battle_type_all = 0x7f1202f3;
        public static int data_search_battle_type_live = 0x7f1202f4;
        public static int data_search_battle_type_replay = 0x7f1202f5;
        public static int data_search_btn = 0x7f1202f6;
        public static int data_search_clear = 0x7f1202f7;
        public static int data_search_empty_history = 0x7f1202f8;
        public static int data_search_filter_all = 0x7f1202f9;
        public static int data_search_filter_battle = 0x7f1202fa;
        public static int data_search_filter_match = 0x7f1202fb;
        public static int data_search_filter_news = 0x7f1202fc;
        public static int data_search_filter_player = 0x7f1202fd;
        public static int data_search_filter_video = 0x7f1202fe;
        public static int data_search_hint = 0x7f1202ff;
        public static int data_search_history = 0x7f120300;
        public static int data_search_history_delete = 0x7f120301;
        public static int data_search_hot_articles = 0x7f120302;
        public static int data_search_hot_search = 0x7f120303;
        public static int data_search_keyword_required = 0x7f120304;
        public static int data_search_more = 0x7f120305;
        public static int data_search_no_battle_desc = 0x7f120306;
        public static int data_search_no_news_desc = 0x7f120307;
        public static int data_search_no_player_desc = 0x7f120308;
        public static int data_search_no_result_desc = 0x7f120309;
        public static int data_search_no_result_title = 0x7f12030a;
        public static int data_search_no_tournament_desc = 0x7f12030b;
        public static int data_search_no_video_desc = 0x7f12030c;
        public static int data_search_placeholder = 0x7f12030d;
        public static int data_search_recommendations_empty = 0x7f12030e;
        public static int data_search_recommended_news = 0x7f12030f;
        public static int data_search_result_title = 0x7f120310;
        public static int data_season_format = 0x7f120311;
        public static int data_season_ranking_big_gold = 0x7f120312;
        public static int data_season_ranking_clearance = 0x7f120313;
        public static int data_season_ranking_empty = 0x7f120314;
        public static int data_season_ranking_refresh_failed = 0x7f120315;
        public static int data_season_ranking_score = 0x7f120316;
        public static int data_season_ranking_score_dialog_ack = 0x7f120317;
        public static int data_season_ranking_score_dialog_message = 0x7f120318;
        public static int data_season_ranking_score_dialog_title = 0x7f120319;
        public static int data_season_ranking_small_gold = 0x7f12031a;
        public static int data_season_ranking_table_clear = 0x7f12031b;
        public static int data_season_ranking_win_rate = 0x7f12031c;
        public static int data_shootout_win_rate = 0x7f12031d;
        public static int data_standings_played = 0x7f12031e;
        public static int data_standings_total_points = 0x7f12031f;
        public static int data_status_finished = 0x7f120320;
        public static int data_status_in_progress = 0x7f120321;
        public static int data_status_upcoming = 0x7f120322;
        public static int data_tab_competition_matches = 0x7f120323;
        public static int data_tab_competition_schedule = 0x7f120324;
        public static int data_tab_data = 0x7f120325;
        public static int data_tab_dynamics = 0x7f120326;
        public static int data_tab_history = 0x7f120327;
        public static int data_tab_info = 0x7f120328;
        public static int data_tab_official = 0x7f120329;
        public static int data_tab_player_rankings = 0x7f12032a;
        public static int data_tab_regulation = 0x7f12032b;
        public static int data_tab_schedule = 0x7f12032c;
        public static int data_tab_standings = 0x7f12032d;
        public static int data_tab_tournament = 0x7f12032e;
        public static int data_title = 0x7f12032f;
        public static int data_total_score = 0x7f120330;
        public static int data_tournament_history_empty = 0x7f120331;
        public static int data_tournament_list_refresh_failed = 0x7f120332;
        public static int data_tournament_month_format = 0x7f120333;
        public static int data_tournament_player_rankings_empty = 0x7f120334;
        public static int data_tournament_prize = 0x7f120335;
        public static int data_tournament_refresh_failed = 0x7f120336;
        public static int data_tournament_regulation_empty = 0x7f120337;
        public static int data_tournament_regulation_video_unavailable = 0x7f120338;
        public static int data_tournament_schedule_empty = 0x7f120339;
        public static int data_tournament_timeline_empty = 0x7f12033a;
        public static int data_tournament_timeline_section_title = 0x7f12033b;
        public static int data_win_count = 0x7f12033c;
        public static int data_win_rate = 0x7f12033d;
        public static int feature_guide_data_event_desc = 0x7f12037a;
        public static int feature_guide_data_event_title = 0x7f12037b;
        public static int feature_guide_data_player_2_desc = 0x7f12037c;
        public static int feature_guide_data_player_2_title = 0x7f12037d;
        public static int feature_guide_data_player_3_desc = 0x7f12037e;
        public static int feature_guide_data_player_3_title = 0x7f12037f;
        public static int feature_guide_data_player_4_desc = 0x7f120380;
        public static int feature_guide_data_player_4_title = 0x7f120381;
        public static int feature_guide_player_1_desc = 0x7f12038c;
        public static int feature_guide_player_1_title = 0x7f12038d;
        public static int feature_guide_player_2_desc = 0x7f12038e;
        public static int feature_guide_player_2_title = 0x7f12038f;
        public static int feature_guide_player_3_desc = 0x7f120390;
        public static int feature_guide_player_3_title = 0x7f120391;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Billiard_PlayerProfileAdmission = 0x7f1302dd;

        private style() {
        }
    }
}
