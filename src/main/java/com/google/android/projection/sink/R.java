package com.google.android.projection.sink;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int background_button_close_overlay = 2131099680;
        public static int background_debug_controls = 2131099683;
        public static int background_feedback_buttons = 2131099684;
        public static int foreground_feedback_buttons = 2131099751;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131755043;
        public static int auto_start_local_mode = 2131755047;
        public static int back = 2131755048;
        public static int bluetooth_auth_data = 2131755049;
        public static int bluetooth_car_already_paired = 2131755050;
        public static int bluetooth_car_not_paired = 2131755051;
        public static int bluetooth_pairing_response = 2131755052;
        public static int bvra = 2131755055;
        public static int byebye = 2131755056;
        public static int call = 2131755057;
        public static int cancel_feedback = 2131755058;
        public static int checking_address = 2131755066;
        public static int disconnect_gvve = 2131755073;
        public static int dpad_center_label = 2131755074;
        public static int dpad_down_label = 2131755075;
        public static int dpad_left_label = 2131755076;
        public static int dpad_right_label = 2131755077;
        public static int dpad_up_label = 2131755078;
        public static int end_call = 2131755079;
        public static int installer_not_found_dialog_message = 2131755095;
        public static int installer_not_found_dialog_title = 2131755096;
        public static int instrument_cluster_label = 2131755097;
        public static int invalid_address = 2131755098;
        public static int keyboard_lockout_auto = 2131755103;
        public static int keyboard_lockout_force = 2131755104;
        public static int keyboard_lockout_override = 2131755105;
        public static int label_button_close_overlay = 2131755106;
        public static int label_music_play = 2131755107;
        public static int label_music_stop = 2131755108;
        public static int label_native_transient = 2131755109;
        public static int local_connection = 2131755115;
        public static int media = 2131755131;
        public static int media_next = 2131755132;
        public static int media_pause = 2131755133;
        public static int media_play = 2131755134;
        public static int media_play_pause = 2131755135;
        public static int media_prev = 2131755136;
        public static int native_content = 2131755172;
        public static int nav = 2131755173;
        public static int nm_auto = 2131755174;
        public static int nm_day = 2131755175;
        public static int nm_night = 2131755176;
        public static int no_bluetooth = 2131755177;
        public static int none = 2131755179;
        public static int please_wait = 2131755187;
        public static int pref_audio_focus_use_restricted_mode = 2131755188;
        public static int pref_auto_start_projection = 2131755189;
        public static int pref_car_bluetooth_address = 2131755190;
        public static int pref_car_supports_bluetooth_numeric_comparison = 2131755191;
        public static int pref_car_supports_bluetooth_pin = 2131755192;
        public static int pref_car_wifi_password = 2131755193;
        public static int pref_car_wifi_ssid = 2131755194;
        public static int pref_debug_mode = 2131755195;
        public static int pref_framerate_restrict = 2131755196;
        public static int pref_generate_missing_sensors = 2131755197;
        public static int pref_listen_tcp_port = 2131755198;
        public static int pref_location_source_gps = 2131755199;
        public static int pref_location_source_simulation = 2131755200;
        public static int pref_missing_accuracy = 2131755201;
        public static int pref_missing_bearing = 2131755202;
        public static int pref_missing_speed = 2131755203;
        public static int pref_obd2_device = 2131755204;
        public static int pref_rotary_controller_enabled = 2131755205;
        public static int pref_scale_screen = 2131755206;
        public static int pref_screen_dpi = 2131755207;
        public static int pref_screen_height = 2131755208;
        public static int pref_screen_width = 2131755209;
        public static int pref_show_vf_dialog = 2131755210;
        public static int pref_simulate_quirks_title = 2131755211;
        public static int pref_simulation_end = 2131755212;
        public static int pref_simulation_start = 2131755213;
        public static int pref_simulation_title = 2131755214;
        public static int pref_title_debug_mode = 2131755215;
        public static int pref_title_framerate_restrict = 2131755216;
        public static int pref_title_location_source = 2131755217;
        public static int pref_title_preset_screens = 2131755218;
        public static int pref_title_scale_screen = 2131755219;
        public static int pref_title_wifi_security = 2131755220;
        public static int pref_touch_screen_enabled = 2131755221;
        public static int pref_touchpad_navigation_enabled = 2131755222;
        public static int pref_use_aac_for_media_stream_enabled = 2131755223;
        public static int pref_use_aac_for_tts_stream_enabled = 2131755224;
        public static int pref_use_obd2_enabled = 2131755225;
        public static int pref_use_sun_calculator = 2131755226;
        public static int pref_use_tablet_compass_enabled = 2131755227;
        public static int pref_volume_toggle_debug = 2131755228;
        public static int pref_wifi_auto_start = 2131755229;
        public static int rotary_ccw_fling_label = 2131755231;
        public static int rotary_ccw_label = 2131755232;
        public static int rotary_cw_fling_label = 2131755233;
        public static int rotary_cw_label = 2131755234;
        public static int send_feedback = 2131755236;
        public static int send_ping_request = 2131755237;
        public static int simulated_location_faster = 2131755239;
        public static int simulated_location_format = 2131755240;
        public static int simulated_location_reset = 2131755241;
        public static int simulated_location_slower = 2131755242;
        public static int simulated_location_stopped = 2131755243;
        public static int sink_update_download_dialog_message = 2131755244;
        public static int sink_update_download_dialog_title = 2131755245;
        public static int tel = 2131755247;
        public static int title_activity_settings = 2131755251;
        public static int title_activity_simulation_settings = 2131755252;
    }

    public static final class xml {
        private xml() {}

        public static int accessory_filter = 2131951616;
        public static int pref_general = 2131951617;
        public static int pref_simulation = 2131951618;
        public static int usb_device_filter = 2131951624;
    }

    public static final class layout {
        private layout() {}

        public static int activity_main = 2131492894;
        public static int connection_layout = 2131492902;
        public static int native_layout = 2131492970;
        public static int test_layout = 2131492993;
        public static int video_layout = 2131493005;
    }

    public static final class dimen {
        private dimen() {}

        public static int navigation_image = 2131165582;
        public static int speed_controls_speed_label_padding = 2131165609;
    }

    public static final class id {
        private id() {}

        public static int audio_focus = 2131296343;
        public static int back_button = 2131296350;
        public static int bluetooth_already_paired_toggle = 2131296359;
        public static int bluetooth_auth_data_button = 2131296360;
        public static int bluetooth_auth_data_text = 2131296361;
        public static int bluetooth_pairing_response_button = 2131296362;
        public static int bvra_button = 2131296370;
        public static int byebye_button = 2131296371;
        public static int call = 2131296373;
        public static int connect_button_list = 2131296404;
        public static int connect_illustration = 2131296405;
        public static int connect_layout = 2131296406;
        public static int disconnect_gvve_button = 2131296451;
        public static int dpad_center = 2131296453;
        public static int dpad_down = 2131296454;
        public static int dpad_left = 2131296455;
        public static int dpad_right = 2131296456;
        public static int dpad_up = 2131296457;
        public static int end_call = 2131296475;
        public static int fps = 2131296491;
        public static int frame = 2131296500;
        public static int keyboard_lockout_auto = 2131296540;
        public static int keyboard_lockout_force = 2131296541;
        public static int keyboard_lockout_override = 2131296542;
        public static int media_album_art = 2131296584;
        public static int media_browser_list_text = 2131296585;
        public static int media_browser_root_text = 2131296586;
        public static int media_browser_song_text = 2131296587;
        public static int media_browser_source_text = 2131296588;
        public static int media_button = 2131296589;
        public static int media_next = 2131296590;
        public static int media_pause = 2131296591;
        public static int media_play = 2131296592;
        public static int media_play_pause = 2131296593;
        public static int media_prev = 2131296594;
        public static int media_status_text = 2131296595;
        public static int native_layout = 2131296632;
        public static int native_music_play = 2131296633;
        public static int native_music_stop = 2131296634;
        public static int native_text = 2131296635;
        public static int native_transient_audio = 2131296636;
        public static int nav_button = 2131296637;
        public static int nav_focus = 2131296638;
        public static int navigation_image = 2131296640;
        public static int navigation_label = 2131296641;
        public static int navigation_text = 2131296642;
        public static int night_mode_auto = 2131296646;
        public static int night_mode_day = 2131296647;
        public static int night_mode_night = 2131296648;
        public static int phone_status_photo = 2131296682;
        public static int phone_status_text = 2131296683;
        public static int rotary_ccw = 2131296700;
        public static int rotary_ccw_fling = 2131296701;
        public static int rotary_cw = 2131296702;
        public static int rotary_cw_fling = 2131296703;
        public static int sim_dpad = 2131296737;
        public static int simulated_location_controls = 2131296738;
        public static int simulated_location_current_speed = 2131296739;
        public static int simulated_location_faster = 2131296740;
        public static int simulated_location_reset = 2131296741;
        public static int simulated_location_slower = 2131296742;
        public static int surface = 2131296777;
        public static int tel_button = 2131296792;
        public static int tools = 2131296831;
        public static int touchpad = 2131296835;
        public static int video_focus = 2131296851;
    }

    public static final class raw {
        private raw() {}

        public static int alarm_classic = 2131689472;
        public static int john_harrison_with_the_wichita_state_university_chamber_players_05_summer_mvt_2_adagio = 2131689473;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher = 2131231135;
        public static int ic_launcher_background = 2131231136;
        public static int ic_launcher_foreground = 2131231137;
        public static int ic_launcher_settings = 2131231138;
        public static int waiting_for_connection = 2131231228;
    }

    public static final class style {
        private style() {}

        public static int Theme_HeadUnit = 2131820962;
    }

    public static final class array {
        private array() {}

        public static int pref_location_source_list_titles = 2130903043;
        public static int pref_location_source_list_values = 2130903044;
        public static int pref_preset_list_titles = 2130903045;
        public static int pref_preset_list_values = 2130903046;
        public static int pref_wifi_security_list_titles = 2130903047;
        public static int pref_wifi_security_list_values = 2130903048;
    }
}
