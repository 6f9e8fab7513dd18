/*
 * Holds a fixed set of int identifiers as static fields, one per name, with no logic of its own.
 */
package app.carlink;

/**
 * The fields are static but not final, so they are not compile-time constants: they cannot serve
 * as switch case labels, and any code could reassign one at runtime, which every later reader
 * would then see.
 */
public final class ResourceIds {
    /**
     * Values rise in step with the alphabetical order of the names and no two are equal. Gaps such
     * as 2131755043 to 2131755045 mean that not every number in the range appears here.
     */
    public static int about_title = 2131755035;
    public static int activated_msg = 2131755036;
    public static int activation_title = 2131755037;
    public static int active_fail_msg = 2131755038;
    public static int active_wire_carplay = 2131755039;
    public static int active_wireless_carplay = 2131755040;
    public static int android_auto_title = 2131755041;
    public static int app_name = 2131755043;
    public static int auto_connect_text = 2131755045;
    public static int auto_not_connected = 2131755046;
    public static int car_host_title = 2131755059;
    public static int car_mark_title = 2131755060;
    public static int carlink_back = 2131755061;
    public static int check_network_msg = 2131755065;
    public static int dialog_cancel = 2131755069;
    public static int dialog_msg = 2131755070;
    public static int dialog_ok = 2131755071;
    public static int dialog_title = 2131755072;
    public static int fps_high_text = 2131755084;
    public static int fps_low_text = 2131755085;
    public static int fps_medium_text = 2131755086;
    public static int fps_settings_text = 2131755087;
    public static int help_tip_msg01 = 2131755088;
    public static int help_tip_msg02 = 2131755089;
    public static int help_tip_title = 2131755090;
    public static int inactivated_msg = 2131755093;
    public static int inactive_msg = 2131755094;
    public static int iphone_carplay_disable = 2131755099;
    public static int iphone_carplay_version_too_old = 2131755100;
    public static int iphone_signal_low = 2131755101;
    public static int left_channel = 2131755110;
    public static int link_authenticated = 2131755111;
    public static int link_connected = 2131755112;
    public static int link_loading = 2131755113;
    public static int link_waitting = 2131755114;
    public static int noise_title_msg = 2131755178;
    public static int not_needed = 2131755180;
    public static int not_supprot_carplay = 2131755181;
    public static int right_channel = 2131755230;
    public static int settings_title = 2131755238;
    public static int timer_dialog_ionger = 2131755248;
    public static int timer_dialog_msg = 2131755249;
    public static int timer_dialog_notice = 2131755250;
    public static int version_msg = 2131755253;
    public static int wifi_network = 2131755254;
    public static int wire_actived_msg = 2131755255;
    public static int wire_carplay_title = 2131755256;
    public static int wireless_actived_msg = 2131755257;
    public static int wireless_auto_connection_note = 2131755258;
    public static int wireless_carplay_title = 2131755259;

    /**
     * A private empty constructor prevents instances, so the class serves only as a holder for its
     * static fields.
     */
    private ResourceIds() {
    }
}
