/*
 * Starts the ad and points services whose Constant switches are on, and shows or closes the pop-up
 * ad. initConfig copies the stored showAd flag into Constant.SHOW_AD, which showPopAd checks, so
 * it must run first for the stored value to count.
 */
package com.dawei.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bodong.dianjinweb.DianJinPlatform;
import com.wiyun.gameapis.AppConnect;

import org.seven.imuoy.offers.PointsManager;

/**
 * Sets up, shows and closes the ad and points services that Constant enables.
 */
public class AdsInitialize {

	public static boolean INITED_DIANJING = false;

	public static void initConfig(Context context, SharedPreferences prefs) {
		// Defaults to true when nothing is stored, so ads show on a fresh install.
		Constant.SHOW_AD = prefs.getBoolean("showAd", true);
	}

	public static void initAll(Context context) {
		if (Constant.MAKE_WAP) {
			AppConnect.getInstance(context);
		}
		if (Constant.MAKE_YOUMI) {
			PointsManager.getInstance(context);
		}
		if (Constant.MAKE_DIANJIN) {
			DianJinPlatform.initialize(context);
			INITED_DIANJING = true;
		}
	}

	public static void showPopAd(Context context) {
		if (Constant.SHOW_AD) {
			AppConnect.getInstance(context).showPopAd(context);
		}
	}

	public static void destroy(Context context) {
		AppConnect.getInstance(context).close();
	}
}
