/*
 * Holds named int identifiers as public static fields in a class that cannot be instantiated.
 * Every value begins with 0x7f09, and the values increase in the string order of the names.
 * Because the fields are not final, each read of IdRes.name sees whatever the field currently
 * holds rather than a value inlined at compile time.
 */
package app.carlink;

public final class IdRes {
	/**
	 * Gaps are common, for example 0x7f090045 here and then 0x7f090051 on the next name. One value
	 * therefore cannot be derived from its neighbour.
	 */
	public static int active_layout = 0x7f090045;
	public static int ap_band_group = 0x7f090051;
	/**
	 * The names are sorted as strings, so ap_band_group comes before apband_2_4g: the underscore
	 * sorts below the letter b.
	 */
	public static int apband_2_4g = 0x7f090052;
	public static int apband_5g = 0x7f090053;
	public static int apband_spinner = 0x7f090054;
	public static int auto_link = 0x7f09005c;
	public static int auto_switch = 0x7f09005d;
	public static int back_iv = 0x7f09005f;
	public static int band_layout = 0x7f090060;
	public static int bluetooth_tv = 0x7f09006b;
	public static int car_logo_iv = 0x7f090078;
	public static int car_mark_settings = 0x7f090079;
	public static int carplay_layout = 0x7f09007a;
	public static int carplay_overlay = 0x7f09007b;
	public static int carplay_preview = 0x7f09007c;
	public static int connecting_iv = 0x7f090097;
	/**
	 * The numbered constraintLayout names that follow the unnumbered one run from 3 to 7. They
	 * take the consecutive values 0x7f09009a to 0x7f09009e.
	 */
	public static int constraintLayout = 0x7f090099;
	public static int constraintLayout3 = 0x7f09009a;
	public static int constraintLayout4 = 0x7f09009b;
	public static int constraintLayout5 = 0x7f09009c;
	public static int constraintLayout6 = 0x7f09009d;
	public static int constraintLayout7 = 0x7f09009e;
	public static int device_tv = 0x7f0900b7;
	public static int dialog_cancel = 0x7f0900b9;
	public static int dialog_content = 0x7f0900ba;
	public static int dialog_sure = 0x7f0900bb;
	public static int dialog_title = 0x7f0900bc;
	public static int fps_group = 0x7f0900ec;
	public static int fps_high = 0x7f0900ed;
	public static int fps_layout = 0x7f0900ee;
	public static int fps_low = 0x7f0900ef;
	public static int fps_medium = 0x7f0900f0;
	public static int fps_text = 0x7f0900f1;
	public static int fragment_container = 0x7f0900f2;
	public static int help_iv = 0x7f090100;
	public static int help_msg_close = 0x7f090101;
	public static int help_msg_layout = 0x7f090102;
	public static int home_iv = 0x7f090106;
	public static int imageView = 0x7f09010f;
	public static int imageView2 = 0x7f090110;
	public static int imageView3 = 0x7f090111;
	public static int item_car_logo = 0x7f090118;
	public static int left_noise = 0x7f090125;
	public static int linearLayout = 0x7f09012a;
	public static int linearLayout2 = 0x7f09012b;
	public static int linearLayout3 = 0x7f09012c;
	public static int ll_btn = 0x7f09012f;
	public static int logo_layout = 0x7f090130;
	public static int mark_recyclerview = 0x7f090131;
	public static int mode_tv = 0x7f090157;
	public static int msg_tv = 0x7f09015f;
	public static int no_noise = 0x7f09018b;
	public static int no_support_carplay_tv = 0x7f09018c;
	public static int noise_group = 0x7f09018d;
	public static int noise_left = 0x7f09018e;
	public static int noise_null = 0x7f09018f;
	public static int noise_right = 0x7f090190;
	public static int noise_spinner = 0x7f090191;
	public static int noise_title = 0x7f090192;
	public static int radio_group = 0x7f0901b2;
	public static int right_noise = 0x7f0901b9;
	public static int root = 0x7f0901bb;
	public static int setting_iv = 0x7f0901d9;
	public static int settings_root = 0x7f0901da;
	public static int support_msg = 0x7f090208;
	/**
	 * The textView names sort as strings, not by number. textView11 to textView13 (0x7f090225 to
	 * 0x7f090227) come before textView2 (0x7f090228), so a larger suffix does not mean a larger
	 * value.
	 */
	public static int textView = 0x7f090224;
	public static int textView11 = 0x7f090225;
	public static int textView12 = 0x7f090226;
	public static int textView13 = 0x7f090227;
	public static int textView2 = 0x7f090228;
	public static int textView3 = 0x7f090229;
	public static int textView4 = 0x7f09022a;
	public static int textView5 = 0x7f09022b;
	public static int textView7 = 0x7f09022c;
	public static int textView8 = 0x7f09022d;
	public static int textView9 = 0x7f09022e;
	public static int timer_dialog_checkbox = 0x7f090239;
	public static int timer_dialog_sure = 0x7f09023a;
	public static int title = 0x7f09023b;
	public static int version_name_tv = 0x7f090251;
	public static int view2 = 0x7f090254;
	public static int view3 = 0x7f090255;
	public static int virtual_container = 0x7f09025c;
	/**
	 * wire_button through wireless_qrcode hold five consecutive values, 0x7f090260 to 0x7f090264.
	 */
	public static int wire_button = 0x7f090260;
	public static int wire_qrcode = 0x7f090261;
	public static int wireless_active_title = 0x7f090262;
	public static int wireless_button = 0x7f090263;
	public static int wireless_qrcode = 0x7f090264;

	/**
	 * The private constructor keeps IdRes a namespace for its static fields only.
	 */
	private IdRes() {}
}
