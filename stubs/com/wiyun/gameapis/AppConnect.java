package com.wiyun.gameapis;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for the WAP offer-wall and ad SDK, which no registry here serves. One instance per
 * application keeps the points in memory, starting at 0; only a test's call to addTestPoints
 * gives points. The offer wall and the pop ad are plain dialogs that award nothing.
 */
public class AppConnect {

	private static final String CURRENCY = "积分";
	private static AppConnect instance;

	private final Context app;
	private int points;
	private Dialog popAdDialog;

	private AppConnect(Context app) {
		this.app = app;
	}

	public static AppConnect getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.app != app) {
			instance = new AppConnect(app);
		}
		return instance;
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY, points);
	}

	public void spendPoints(int amount, UpdatePointsNotifier notifier) {
		if (amount > points) {
			notifier.getUpdatePointsFailed("积分不足，当前积分" + points);
			return;
		}
		points -= amount;
		notifier.getUpdatePoints(CURRENCY, points);
	}

	/** Only tests call this. */
	public void addTestPoints(int amount) {
		points += amount;
	}

	public void showOffers(Context context) {
		new AlertDialog.Builder(context).setTitle("WAP offer wall")
				.setMessage("Stand-in offer wall: no offers, no points.")
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public void showPopAd(Context context) {
		popAdDialog = new AlertDialog.Builder(context).setTitle("WAP pop ad")
				.setMessage("Stand-in pop ad.")
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public Dialog getPopAdDialog() {
		return popAdDialog;
	}

	public void close() {
		if (popAdDialog != null && popAdDialog.isShowing()) {
			popAdDialog.dismiss();
		}
		popAdDialog = null;
	}
}
