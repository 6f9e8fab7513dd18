/*
 * Integer constants: a module code, update codes 0 to 8 with a count of 10, key codes 220 to 243,
 * and one gesture code.
 */
package com.valdetra.ipc;

public class FinalBsp {
	public static final int MODULE_CODE_BSP = 0;

	/**
	 * Update codes skip 1 and 9; each code is also an index into a callback-list array, so it must
	 * stay below U_CNT_MAX.
	 */
	public static final int U_AUDIO_STATUS = 0;
	public static final int U_BUTTON_EVENT = 2;
	public static final int U_SET_VOL_STREAM = 3;
	public static final int U_BACK_CAR = 4;
	public static final int U_TOUCH_STATUS = 5;
	public static final int U_BUTTON_FEEDBACK = 6;
	public static final int U_GUESTURE = 7;
	public static final int U_AUDIO_FOCUS = 8;
	/**
	 * Equals the ten slots of DataSyu.MCLS, so every code above fits that array.
	 */
	public static final int U_CNT_MAX = 10;

	/**
	 * Key codes run consecutively, one per value from 220 through 243, 24 codes in all; adding one
	 * means taking 244 or a free value.
	 */
	public static final int KEY_CODE_POWER = 220;
	public static final int KEY_CODE_NAVI = 221;
	public static final int KEY_CODE_MODE = 222;
	public static final int KEY_CODE_PREV = 223;
	public static final int KEY_CODE_NEXT = 224;
	public static final int KEY_CODE_HOME = 225;
	public static final int KEY_CODE_BACK = 226;
	public static final int KEY_CODE_VOL_UP = 227;
	public static final int KEY_CODE_VOL_DOWN = 228;
	public static final int KEY_CODE_MENU = 229;
	public static final int KEY_CODE_ALL_APPS = 230;
	public static final int KEY_CODE_EJECT = 231;
	public static final int KEY_CODE_MUTE = 232;
	public static final int KEY_CODE_VA = 233;
	public static final int KEY_CODE_DIM = 234;
	public static final int KEY_CODE_RECENT_TASK = 235;
	public static final int KEY_CODE_TOUCH = 236;
	public static final int KEY_CODE_CAMERA = 237;
	public static final int KEY_CODE_PHONE = 238;
	public static final int KEY_CODE_TONE_PLUS = 239;
	public static final int KEY_CODE_TONE_MINUS = 240;
	public static final int KEY_CODE_BAND = 241;
	public static final int KEY_CODE_DVD = 242;
	public static final int KEY_CODE_PANORAMA = 243;

	public static final int GUESTURE_CODE_UP = 0;
}
