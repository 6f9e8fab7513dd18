/*
 * Publishes named int identifiers as static fields of a class that cannot be instantiated, so
 * other code reads them as DrawableRes.name. Every value begins with 0x7f08. The values rise in
 * the same order as the field names, which are sorted as strings. Several numbered families, such
 * as car_logo and the connectting frame series, occupy runs of consecutive values. A member of
 * such a family can be reached by adding an offset to the run's first entry, but only inside that
 * run, because gaps and other names separate neighbouring groups.
 */
package app.carlink;

/**
 * Declared final with a private constructor, so the class serves only as a namespace for its
 * static fields; nothing can subclass it or create an instance of it.
 */
public final class DrawableRes {
	/**
	 * The fields are public static but not final, so none is a compile-time constant. javac does
	 * not inline them into other classes, and they cannot appear as switch case labels or
	 * annotation values. Any code can assign a new value that every later reader then sees, which
	 * would also undo the value ordering and runs described in this class.
	 */
	public static int activate_button_ic = 0x7f080056;
	/**
	 * Values are not dense: activate_button_ic is 0x7f080056 and this entry is 0x7f080059, and the
	 * next entry jumps to 0x7f080062. Arithmetic on one value therefore cannot be relied on to
	 * reach a name in a different group.
	 */
	public static int bg_tzy = 0x7f080059;
	/**
	 * car_logo_000 through car_logo_087 form one unbroken run of 88 values, so car_logo_n equals
	 * car_logo_000 plus n. For n = 10 that gives 0x7f080062 + 10 = 0x7f08006c, which matches
	 * car_logo_010 below.
	 */
	public static int car_logo_000 = 0x7f080062;
	public static int car_logo_001 = 0x7f080063;
	public static int car_logo_002 = 0x7f080064;
	public static int car_logo_003 = 0x7f080065;
	public static int car_logo_004 = 0x7f080066;
	public static int car_logo_005 = 0x7f080067;
	public static int car_logo_006 = 0x7f080068;
	public static int car_logo_007 = 0x7f080069;
	public static int car_logo_008 = 0x7f08006a;
	public static int car_logo_009 = 0x7f08006b;
	public static int car_logo_010 = 0x7f08006c;
	public static int car_logo_011 = 0x7f08006d;
	public static int car_logo_012 = 0x7f08006e;
	public static int car_logo_013 = 0x7f08006f;
	public static int car_logo_014 = 0x7f080070;
	public static int car_logo_015 = 0x7f080071;
	public static int car_logo_016 = 0x7f080072;
	public static int car_logo_017 = 0x7f080073;
	public static int car_logo_018 = 0x7f080074;
	public static int car_logo_019 = 0x7f080075;
	public static int car_logo_020 = 0x7f080076;
	public static int car_logo_021 = 0x7f080077;
	public static int car_logo_022 = 0x7f080078;
	public static int car_logo_023 = 0x7f080079;
	public static int car_logo_024 = 0x7f08007a;
	public static int car_logo_025 = 0x7f08007b;
	public static int car_logo_026 = 0x7f08007c;
	public static int car_logo_027 = 0x7f08007d;
	public static int car_logo_028 = 0x7f08007e;
	public static int car_logo_029 = 0x7f08007f;
	public static int car_logo_030 = 0x7f080080;
	public static int car_logo_031 = 0x7f080081;
	public static int car_logo_032 = 0x7f080082;
	public static int car_logo_033 = 0x7f080083;
	public static int car_logo_034 = 0x7f080084;
	public static int car_logo_035 = 0x7f080085;
	public static int car_logo_036 = 0x7f080086;
	public static int car_logo_037 = 0x7f080087;
	public static int car_logo_038 = 0x7f080088;
	public static int car_logo_039 = 0x7f080089;
	public static int car_logo_040 = 0x7f08008a;
	public static int car_logo_041 = 0x7f08008b;
	public static int car_logo_042 = 0x7f08008c;
	public static int car_logo_043 = 0x7f08008d;
	public static int car_logo_044 = 0x7f08008e;
	public static int car_logo_045 = 0x7f08008f;
	public static int car_logo_046 = 0x7f080090;
	public static int car_logo_047 = 0x7f080091;
	public static int car_logo_048 = 0x7f080092;
	public static int car_logo_049 = 0x7f080093;
	public static int car_logo_050 = 0x7f080094;
	public static int car_logo_051 = 0x7f080095;
	public static int car_logo_052 = 0x7f080096;
	public static int car_logo_053 = 0x7f080097;
	public static int car_logo_054 = 0x7f080098;
	public static int car_logo_055 = 0x7f080099;
	public static int car_logo_056 = 0x7f08009a;
	public static int car_logo_057 = 0x7f08009b;
	public static int car_logo_058 = 0x7f08009c;
	public static int car_logo_059 = 0x7f08009d;
	public static int car_logo_060 = 0x7f08009e;
	public static int car_logo_061 = 0x7f08009f;
	public static int car_logo_062 = 0x7f0800a0;
	public static int car_logo_063 = 0x7f0800a1;
	public static int car_logo_064 = 0x7f0800a2;
	public static int car_logo_065 = 0x7f0800a3;
	public static int car_logo_066 = 0x7f0800a4;
	public static int car_logo_067 = 0x7f0800a5;
	public static int car_logo_068 = 0x7f0800a6;
	public static int car_logo_069 = 0x7f0800a7;
	public static int car_logo_070 = 0x7f0800a8;
	public static int car_logo_071 = 0x7f0800a9;
	public static int car_logo_072 = 0x7f0800aa;
	public static int car_logo_073 = 0x7f0800ab;
	public static int car_logo_074 = 0x7f0800ac;
	public static int car_logo_075 = 0x7f0800ad;
	public static int car_logo_076 = 0x7f0800ae;
	public static int car_logo_077 = 0x7f0800af;
	public static int car_logo_078 = 0x7f0800b0;
	public static int car_logo_079 = 0x7f0800b1;
	public static int car_logo_080 = 0x7f0800b2;
	public static int car_logo_081 = 0x7f0800b3;
	public static int car_logo_082 = 0x7f0800b4;
	public static int car_logo_083 = 0x7f0800b5;
	public static int car_logo_084 = 0x7f0800b6;
	public static int car_logo_085 = 0x7f0800b7;
	public static int car_logo_086 = 0x7f0800b8;
	/**
	 * Last entry of the car_logo run: 0x7f080062 + 87 = 0x7f0800b9.
	 */
	public static int car_logo_087 = 0x7f0800b9;
	/**
	 * Follows car_logo_087 with no gap, so an offset of 88 from car_logo_000 yields this value
	 * rather than anything outside the table. An index into the car_logo run is only meaningful in
	 * the range 0 to 87.
	 */
	public static int check_button_ic = 0x7f0800ba;
	public static int check_button_ic_dd = 0x7f0800bb;
	public static int check_button_ic_tzy = 0x7f0800bc;
	public static int check_button_ic_zlink = 0x7f0800bd;
	public static int connection_msg_bg = 0x7f0800be;
	public static int connection_msg_bg_dd = 0x7f0800bf;
	public static int connection_msg_bg_tzy = 0x7f0800c0;
	/**
	 * connectting_00 to connectting_14 are 15 consecutive values, 0x7f0800c1 to 0x7f0800cf.
	 * connectting_14 + 1 is connectting_anim, not another numbered frame.
	 */
	public static int connectting_00 = 0x7f0800c1;
	public static int connectting_01 = 0x7f0800c2;
	public static int connectting_02 = 0x7f0800c3;
	public static int connectting_03 = 0x7f0800c4;
	public static int connectting_04 = 0x7f0800c5;
	public static int connectting_05 = 0x7f0800c6;
	public static int connectting_06 = 0x7f0800c7;
	public static int connectting_07 = 0x7f0800c8;
	public static int connectting_08 = 0x7f0800c9;
	public static int connectting_09 = 0x7f0800ca;
	public static int connectting_10 = 0x7f0800cb;
	public static int connectting_11 = 0x7f0800cc;
	public static int connectting_12 = 0x7f0800cd;
	public static int connectting_13 = 0x7f0800ce;
	public static int connectting_14 = 0x7f0800cf;
	/**
	 * The five connectting_anim names take 0x7f0800d0 to 0x7f0800d4. Their place in string order
	 * puts them between the plain numbered series and the dd series.
	 */
	public static int connectting_anim = 0x7f0800d0;
	public static int connectting_anim_dd = 0x7f0800d1;
	public static int connectting_anim_tzy = 0x7f0800d2;
	public static int connectting_anim_tzy2 = 0x7f0800d3;
	public static int connectting_anim_yuf = 0x7f0800d4;
	/**
	 * connectting_dd_00 to connectting_dd_14 form another 15-value run, 0x7f0800d5 to 0x7f0800e3.
	 */
	public static int connectting_dd_00 = 0x7f0800d5;
	public static int connectting_dd_01 = 0x7f0800d6;
	public static int connectting_dd_02 = 0x7f0800d7;
	public static int connectting_dd_03 = 0x7f0800d8;
	public static int connectting_dd_04 = 0x7f0800d9;
	public static int connectting_dd_05 = 0x7f0800da;
	public static int connectting_dd_06 = 0x7f0800db;
	public static int connectting_dd_07 = 0x7f0800dc;
	public static int connectting_dd_08 = 0x7f0800dd;
	public static int connectting_dd_09 = 0x7f0800de;
	public static int connectting_dd_10 = 0x7f0800df;
	public static int connectting_dd_11 = 0x7f0800e0;
	public static int connectting_dd_12 = 0x7f0800e1;
	public static int connectting_dd_13 = 0x7f0800e2;
	public static int connectting_dd_14 = 0x7f0800e3;
	/**
	 * connectting_tzy_00 stands alone at 0x7f0800e4. String ordering puts the five-digit names
	 * beginning with 00000 directly after it, so connectting_tzy_00 + 1 is connectting_tzy_00000,
	 * while connectting_tzy_01 is much further on at 0x7f080174.
	 */
	public static int connectting_tzy_00 = 0x7f0800e4;
	/**
	 * connectting_tzy_00000 to connectting_tzy_00142 are 143 consecutive values, 0x7f0800e5 to
	 * 0x7f080173. For example, 0x7f0800e5 + 100 = 0x7f080149, which is connectting_tzy_00100.
	 */
	public static int connectting_tzy_00000 = 0x7f0800e5;
	public static int connectting_tzy_00001 = 0x7f0800e6;
	public static int connectting_tzy_00002 = 0x7f0800e7;
	public static int connectting_tzy_00003 = 0x7f0800e8;
	public static int connectting_tzy_00004 = 0x7f0800e9;
	public static int connectting_tzy_00005 = 0x7f0800ea;
	public static int connectting_tzy_00006 = 0x7f0800eb;
	public static int connectting_tzy_00007 = 0x7f0800ec;
	public static int connectting_tzy_00008 = 0x7f0800ed;
	public static int connectting_tzy_00009 = 0x7f0800ee;
	public static int connectting_tzy_00010 = 0x7f0800ef;
	public static int connectting_tzy_00011 = 0x7f0800f0;
	public static int connectting_tzy_00012 = 0x7f0800f1;
	public static int connectting_tzy_00013 = 0x7f0800f2;
	public static int connectting_tzy_00014 = 0x7f0800f3;
	public static int connectting_tzy_00015 = 0x7f0800f4;
	public static int connectting_tzy_00016 = 0x7f0800f5;
	public static int connectting_tzy_00017 = 0x7f0800f6;
	public static int connectting_tzy_00018 = 0x7f0800f7;
	public static int connectting_tzy_00019 = 0x7f0800f8;
	public static int connectting_tzy_00020 = 0x7f0800f9;
	public static int connectting_tzy_00021 = 0x7f0800fa;
	public static int connectting_tzy_00022 = 0x7f0800fb;
	public static int connectting_tzy_00023 = 0x7f0800fc;
	public static int connectting_tzy_00024 = 0x7f0800fd;
	public static int connectting_tzy_00025 = 0x7f0800fe;
	public static int connectting_tzy_00026 = 0x7f0800ff;
	public static int connectting_tzy_00027 = 0x7f080100;
	public static int connectting_tzy_00028 = 0x7f080101;
	public static int connectting_tzy_00029 = 0x7f080102;
	public static int connectting_tzy_00030 = 0x7f080103;
	public static int connectting_tzy_00031 = 0x7f080104;
	public static int connectting_tzy_00032 = 0x7f080105;
	public static int connectting_tzy_00033 = 0x7f080106;
	public static int connectting_tzy_00034 = 0x7f080107;
	public static int connectting_tzy_00035 = 0x7f080108;
	public static int connectting_tzy_00036 = 0x7f080109;
	public static int connectting_tzy_00037 = 0x7f08010a;
	public static int connectting_tzy_00038 = 0x7f08010b;
	public static int connectting_tzy_00039 = 0x7f08010c;
	public static int connectting_tzy_00040 = 0x7f08010d;
	public static int connectting_tzy_00041 = 0x7f08010e;
	public static int connectting_tzy_00042 = 0x7f08010f;
	public static int connectting_tzy_00043 = 0x7f080110;
	public static int connectting_tzy_00044 = 0x7f080111;
	public static int connectting_tzy_00045 = 0x7f080112;
	public static int connectting_tzy_00046 = 0x7f080113;
	public static int connectting_tzy_00047 = 0x7f080114;
	public static int connectting_tzy_00048 = 0x7f080115;
	public static int connectting_tzy_00049 = 0x7f080116;
	public static int connectting_tzy_00050 = 0x7f080117;
	public static int connectting_tzy_00051 = 0x7f080118;
	public static int connectting_tzy_00052 = 0x7f080119;
	public static int connectting_tzy_00053 = 0x7f08011a;
	public static int connectting_tzy_00054 = 0x7f08011b;
	public static int connectting_tzy_00055 = 0x7f08011c;
	public static int connectting_tzy_00056 = 0x7f08011d;
	public static int connectting_tzy_00057 = 0x7f08011e;
	public static int connectting_tzy_00058 = 0x7f08011f;
	public static int connectting_tzy_00059 = 0x7f080120;
	public static int connectting_tzy_00060 = 0x7f080121;
	public static int connectting_tzy_00061 = 0x7f080122;
	public static int connectting_tzy_00062 = 0x7f080123;
	public static int connectting_tzy_00063 = 0x7f080124;
	public static int connectting_tzy_00064 = 0x7f080125;
	public static int connectting_tzy_00065 = 0x7f080126;
	public static int connectting_tzy_00066 = 0x7f080127;
	public static int connectting_tzy_00067 = 0x7f080128;
	public static int connectting_tzy_00068 = 0x7f080129;
	public static int connectting_tzy_00069 = 0x7f08012a;
	public static int connectting_tzy_00070 = 0x7f08012b;
	public static int connectting_tzy_00071 = 0x7f08012c;
	public static int connectting_tzy_00072 = 0x7f08012d;
	public static int connectting_tzy_00073 = 0x7f08012e;
	public static int connectting_tzy_00074 = 0x7f08012f;
	public static int connectting_tzy_00075 = 0x7f080130;
	public static int connectting_tzy_00076 = 0x7f080131;
	public static int connectting_tzy_00077 = 0x7f080132;
	public static int connectting_tzy_00078 = 0x7f080133;
	public static int connectting_tzy_00079 = 0x7f080134;
	public static int connectting_tzy_00080 = 0x7f080135;
	public static int connectting_tzy_00081 = 0x7f080136;
	public static int connectting_tzy_00082 = 0x7f080137;
	public static int connectting_tzy_00083 = 0x7f080138;
	public static int connectting_tzy_00084 = 0x7f080139;
	public static int connectting_tzy_00085 = 0x7f08013a;
	public static int connectting_tzy_00086 = 0x7f08013b;
	public static int connectting_tzy_00087 = 0x7f08013c;
	public static int connectting_tzy_00088 = 0x7f08013d;
	public static int connectting_tzy_00089 = 0x7f08013e;
	public static int connectting_tzy_00090 = 0x7f08013f;
	public static int connectting_tzy_00091 = 0x7f080140;
	public static int connectting_tzy_00092 = 0x7f080141;
	public static int connectting_tzy_00093 = 0x7f080142;
	public static int connectting_tzy_00094 = 0x7f080143;
	public static int connectting_tzy_00095 = 0x7f080144;
	public static int connectting_tzy_00096 = 0x7f080145;
	public static int connectting_tzy_00097 = 0x7f080146;
	public static int connectting_tzy_00098 = 0x7f080147;
	public static int connectting_tzy_00099 = 0x7f080148;
	public static int connectting_tzy_00100 = 0x7f080149;
	public static int connectting_tzy_00101 = 0x7f08014a;
	public static int connectting_tzy_00102 = 0x7f08014b;
	public static int connectting_tzy_00103 = 0x7f08014c;
	public static int connectting_tzy_00104 = 0x7f08014d;
	public static int connectting_tzy_00105 = 0x7f08014e;
	public static int connectting_tzy_00106 = 0x7f08014f;
	public static int connectting_tzy_00107 = 0x7f080150;
	public static int connectting_tzy_00108 = 0x7f080151;
	public static int connectting_tzy_00109 = 0x7f080152;
	public static int connectting_tzy_00110 = 0x7f080153;
	public static int connectting_tzy_00111 = 0x7f080154;
	public static int connectting_tzy_00112 = 0x7f080155;
	public static int connectting_tzy_00113 = 0x7f080156;
	public static int connectting_tzy_00114 = 0x7f080157;
	public static int connectting_tzy_00115 = 0x7f080158;
	public static int connectting_tzy_00116 = 0x7f080159;
	public static int connectting_tzy_00117 = 0x7f08015a;
	public static int connectting_tzy_00118 = 0x7f08015b;
	public static int connectting_tzy_00119 = 0x7f08015c;
	public static int connectting_tzy_00120 = 0x7f08015d;
	public static int connectting_tzy_00121 = 0x7f08015e;
	public static int connectting_tzy_00122 = 0x7f08015f;
	public static int connectting_tzy_00123 = 0x7f080160;
	public static int connectting_tzy_00124 = 0x7f080161;
	public static int connectting_tzy_00125 = 0x7f080162;
	public static int connectting_tzy_00126 = 0x7f080163;
	public static int connectting_tzy_00127 = 0x7f080164;
	public static int connectting_tzy_00128 = 0x7f080165;
	public static int connectting_tzy_00129 = 0x7f080166;
	public static int connectting_tzy_00130 = 0x7f080167;
	public static int connectting_tzy_00131 = 0x7f080168;
	public static int connectting_tzy_00132 = 0x7f080169;
	public static int connectting_tzy_00133 = 0x7f08016a;
	public static int connectting_tzy_00134 = 0x7f08016b;
	public static int connectting_tzy_00135 = 0x7f08016c;
	public static int connectting_tzy_00136 = 0x7f08016d;
	public static int connectting_tzy_00137 = 0x7f08016e;
	public static int connectting_tzy_00138 = 0x7f08016f;
	public static int connectting_tzy_00139 = 0x7f080170;
	public static int connectting_tzy_00140 = 0x7f080171;
	public static int connectting_tzy_00141 = 0x7f080172;
	/**
	 * Last entry of the five-digit run. The next value, 0x7f080174, belongs to connectting_tzy_01.
	 */
	public static int connectting_tzy_00142 = 0x7f080173;
	/**
	 * connectting_tzy_01 to connectting_tzy_15 run from 0x7f080174 to 0x7f080182. The two-digit
	 * tzy series is therefore contiguous only from 01 onward, and an offset from
	 * connectting_tzy_00 lands in the five-digit run instead of here.
	 */
	public static int connectting_tzy_01 = 0x7f080174;
	public static int connectting_tzy_02 = 0x7f080175;
	public static int connectting_tzy_03 = 0x7f080176;
	public static int connectting_tzy_04 = 0x7f080177;
	public static int connectting_tzy_05 = 0x7f080178;
	public static int connectting_tzy_06 = 0x7f080179;
	public static int connectting_tzy_07 = 0x7f08017a;
	public static int connectting_tzy_08 = 0x7f08017b;
	public static int connectting_tzy_09 = 0x7f08017c;
	public static int connectting_tzy_10 = 0x7f08017d;
	public static int connectting_tzy_11 = 0x7f08017e;
	public static int connectting_tzy_12 = 0x7f08017f;
	public static int connectting_tzy_13 = 0x7f080180;
	public static int connectting_tzy_14 = 0x7f080181;
	public static int connectting_tzy_15 = 0x7f080182;
	/**
	 * Three-value run, connectting_yf_00 to connectting_yf_02, at 0x7f080183 to 0x7f080185.
	 */
	public static int connectting_yf_00 = 0x7f080183;
	public static int connectting_yf_01 = 0x7f080184;
	public static int connectting_yf_02 = 0x7f080185;
	/**
	 * Another gap: values jump from 0x7f080185 to 0x7f08018c here.
	 */
	public static int dialog_bg = 0x7f08018c;
	public static int dialog_close_ic_tzy2 = 0x7f08018d;
	public static int dialog_close_ic_tzy2_p = 0x7f08018e;
	public static int dialog_close_img = 0x7f08018f;
	/**
	 * Names ending in _p sit near their base names but are not always adjacent to them. exit_ic is
	 * 0x7f080190 while exit_ic_p is 0x7f080193, with the dd variants between them, so a _p value
	 * is not the base value plus one.
	 */
	public static int exit_ic = 0x7f080190;
	public static int exit_ic_dd = 0x7f080191;
	public static int exit_ic_dd_p = 0x7f080192;
	public static int exit_ic_p = 0x7f080193;
	public static int exit_icon = 0x7f080194;
	public static int exit_icon_dd = 0x7f080195;
	public static int help_ic_tzy2 = 0x7f080196;
	public static int help_ic_tzy2_p = 0x7f080197;
	public static int help_img_tzy = 0x7f080198;
	public static int help_msg_bg_tzy = 0x7f080199;
	public static int home_ic_tzy2 = 0x7f08019a;
	public static int home_ic_tzy2_p = 0x7f08019b;
	public static int home_img_tzy = 0x7f08019c;
	/**
	 * Gap from 0x7f08019c to 0x7f0801a7 before this entry.
	 */
	public static int icon_back = 0x7f0801a7;
	public static int icon_back_dd = 0x7f0801a8;
	public static int icon_back_tzy = 0x7f0801a9;
	public static int icon_back_tzy_p = 0x7f0801aa;
	public static int icon_back_tzy_xml = 0x7f0801ab;
	public static int icon_carlink = 0x7f0801ac;
	public static int icon_carlink0 = 0x7f0801ad;
	public static int icon_carlink_dd = 0x7f0801ae;
	public static int icon_settings = 0x7f0801af;
	public static int icon_settings0 = 0x7f0801b0;
	public static int inactive_font_color = 0x7f0801b1;
	public static int left_back_ic = 0x7f0801b2;
	public static int log_connect = 0x7f0801b3;
	public static int log_connect_dd = 0x7f0801b4;
	public static int log_connect_tzy = 0x7f0801b5;
	public static int logo_backgroud = 0x7f0801b6;
	public static int logo_car = 0x7f0801b7;
	public static int logo_car_dd = 0x7f0801b8;
	public static int logo_car_tzy = 0x7f0801b9;
	public static int logo_left_fy = 0x7f0801ba;
	public static int logo_line = 0x7f0801bb;
	public static int logo_line_dd = 0x7f0801bc;
	public static int logo_right_yf = 0x7f0801bd;
	/**
	 * Gap from 0x7f0801bd to 0x7f0801de before this entry.
	 */
	public static int setting_img = 0x7f0801de;
	public static int setting_img_dd = 0x7f0801df;
	public static int setting_img_tzy = 0x7f0801e0;
	public static int setting_img_yuf = 0x7f0801e1;
	public static int setting_tile_ic = 0x7f0801e2;
	public static int settings_background = 0x7f0801e3;
	public static int settings_ic = 0x7f0801e4;
	public static int settings_ic_dd = 0x7f0801e5;
	public static int settings_ic_dd_p = 0x7f0801e6;
	public static int settings_ic_p = 0x7f0801e7;
	public static int settings_ic_tzy = 0x7f0801e8;
	public static int settings_ic_tzy2 = 0x7f0801e9;
	public static int settings_ic_tzy2_p = 0x7f0801ea;
	public static int settings_ic_tzy_p = 0x7f0801eb;
	public static int settings_ic_yf = 0x7f0801ec;
	public static int settings_ic_yf_p = 0x7f0801ed;
	public static int settings_item_ic = 0x7f0801ee;
	public static int settings_item_ic_dd = 0x7f0801ef;
	public static int settings_itme_ic1 = 0x7f0801f0;
	public static int settings_itme_ic_tzy = 0x7f0801f1;
	public static int settings_version_ic = 0x7f0801f2;
	public static int support_msg_ic = 0x7f0801f3;
	/**
	 * The final entries keep skipping values: 0x7f0801f3 to 0x7f0801f6 here, then 0x7f0801f7 to
	 * 0x7f0801fa and 0x7f0801fb to 0x7f0801fd below.
	 */
	public static int teyes = 0x7f0801f6;
	public static int title_background_ic = 0x7f0801f7;
	public static int update_ic_tzy = 0x7f0801fa;
	public static int wait_connect_yf = 0x7f0801fb;
	public static int wire_active_font_color = 0x7f0801fd;

	/**
	 * The only constructor is private, so no instance can be created from outside the class.
	 */
	private DrawableRes() {}
}
