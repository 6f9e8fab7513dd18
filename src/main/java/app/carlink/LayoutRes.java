/*
 * Holds named int identifiers as public static, non-final fields of a class that cannot be
 * instantiated. Each value begins with 0x7f0c and rises with the names in string order. As a
 * result, variants with suffixes such as _dudu, _tzy, _tzy2 and _yuf take the values right after
 * their base name.
 */
package app.carlink;

public final class LayoutRes {
	/**
	 * Values are not contiguous: activity_link is 0x7f0c001d and author_layout is 0x7f0c001f, and
	 * carplay_layout at 0x7f0c0025 is followed by dialog_layout at 0x7f0c0037.
	 */
	public static int about_layout = 0x7f0c001c;
	public static int activity_link = 0x7f0c001d;
	public static int author_layout = 0x7f0c001f;
	public static int author_layout_yuf = 0x7f0c0020;
	public static int car_logo_item = 0x7f0c0021;
	public static int car_logo_layout = 0x7f0c0022;
	public static int car_logo_layout_tzy = 0x7f0c0023;
	public static int car_logo_layout_yuf = 0x7f0c0024;
	public static int carplay_layout = 0x7f0c0025;
	public static int dialog_layout = 0x7f0c0037;
	public static int help_dialog_layout_tzy = 0x7f0c0038;
	public static int iphone_carplay_too_low_layout = 0x7f0c0039;
	public static int iphone_signal_low_layout = 0x7f0c003a;
	public static int logo_fragment = 0x7f0c003b;
	/**
	 * logo_fragment and its four suffixed forms take consecutive values 0x7f0c003b to 0x7f0c003f.
	 * settings_fragment_layout and its variants do the same at 0x7f0c0076 to 0x7f0c0079.
	 */
	public static int logo_fragment_dudu = 0x7f0c003c;
	public static int logo_fragment_tzy = 0x7f0c003d;
	public static int logo_fragment_tzy2 = 0x7f0c003e;
	public static int logo_fragment_yuf = 0x7f0c003f;
	public static int noise_layout = 0x7f0c006b;
	public static int phone_carplay_disable_layout = 0x7f0c0072;
	public static int settings_fragment_layout = 0x7f0c0076;
	public static int settings_fragment_layout_dudu = 0x7f0c0077;
	public static int settings_fragment_layout_tzy = 0x7f0c0078;
	public static int settings_fragment_layout_yuf = 0x7f0c0079;
	public static int settings_layout = 0x7f0c007a;
	public static int spinner_item = 0x7f0c007b;
	public static int timer_dialog_layout = 0x7f0c008c;
	public static int wireless_auto_dialog_layout = 0x7f0c008e;

	/**
	 * The private constructor means LayoutRes is never instantiated; only its static fields are
	 * used.
	 */
	private LayoutRes() {}
}
