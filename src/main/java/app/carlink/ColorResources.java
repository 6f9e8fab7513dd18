/*
 * Static holder of int constants used as color identifiers, with a private constructor so it is
 * never instantiated. The fields are not final, so any code can reassign them at run time and
 * later readers see the new value.
 */
package app.carlink;

public final class ColorResources {
    private ColorResources() {}

    public static int setting_text_color = 2131099860;
    public static int titleColor = 2131099869;
    public static int itemColor = 2131099756;
    public static int activate_textcolor_zlink = 2131099676;
    public static int activate_textcolor_zlink_dd = 2131099677;
    public static int itemColor_zlink = 2131099757;
    public static int activate_button_textcolor = 2131099675;
    public static int disenableitemColor_zlink = 2131099748;
    public static int disenableitemColor = 2131099747;
    public static int background_color_common = 2131099681;
    public static int background_color_yuf = 2131099682;
    public static int colorPrimary = 2131099703;
    public static int colorPrimaryDark = 2131099704;
    public static int colorAccent = 2131099702;
}
