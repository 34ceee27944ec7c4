package com.oblania.sw.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

/**
 * The app's shared state and helpers, all static.
 */
public class Functions {
	public static String server_controler = "", serverURL = "", sChate_process_php = "";
	public static String prog_id = "", prog_title = "", app_id = "", app_title = "";
	public static String android_id = "", android_id_changed = "0", uid = "";
	public static String User_Name = "", User_Name_android = "";
	public static String cmd_cls = "", cmd_rules = "";
	public static String server_cu_usage = "", play_store_url = "", prog_website = "";
	// "-" until the device is known to be rooted ("1") or not ("0")
	public static String is_device_rooted = "-";
	// Refresh period in seconds; the server sends its own as app_timer_int
	public static int Timer_Int = 10;
	public static int app_ver, ver_min, ver_alert;
	public static boolean AdvOn, enable_quran, prog_info_is_loaded, prog_change_by_admin;
	// Device ids of the admins and of the super users
	public static String[] admin_Android_id = {};
	public static String[] super_Android_id = {};
	public static Resources mResources;
	public static InterstitialAd mInterstitial = new InterstitialAd();

	// Same device, same id: made from the build's fields
	public static String getUniquePsuedoID() {
		String build = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
				+ Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
		return UUID.nameUUIDFromBytes(build.getBytes()).toString();
	}

	// The device's ANDROID_ID, or where it gives none an id made once and kept in the settings
	public static String GetAndroid_Id(Context context, boolean changed) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null || id.isEmpty()) {
			id = getINIValue_string("android_id", "", context);
			if (id.isEmpty()) {
				id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				setINIValue_string("android_id", id, context);
			}
		}
		return id;
	}

	static SharedPreferences getINI(Context context) {
		return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static String getINIValue_string(String key, String defValue, Context context) {
		return getINI(context).getString(key, defValue);
	}

	public static void setINIValue_string(String key, String value, Context context) {
		getINI(context).edit().putString(key, value).commit();
	}

	public static int getINIValue_int(String key, int defValue, Context context) {
		return getINI(context).getInt(key, defValue);
	}

	public static void setINIValue_int(String key, int value, Context context) {
		getINI(context).edit().putInt(key, value).commit();
	}

	public static void showmessage(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static boolean user_is_admin() {
		return Arrays.asList(admin_Android_id).contains(android_id);
	}

	public static boolean user_is_super_or_admin() {
		return user_is_admin() || Arrays.asList(super_Android_id).contains(android_id);
	}

	// Sets is_device_rooted to "1" where an su binary or test keys are found, else "0"
	public static void CheckRoot() {
		boolean rooted = Build.TAGS != null && Build.TAGS.contains("test-keys");
		String[] dirs = { "/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
				"/data/local/xbin/", "/data/local/bin/", "/data/local/" };
		for (String dir : dirs)
			rooted = rooted || new File(dir + "su").exists();
		is_device_rooted = rooted ? "1" : "0";
	}
}
