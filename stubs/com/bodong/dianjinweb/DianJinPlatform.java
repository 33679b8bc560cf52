package com.bodong.dianjinweb;

import android.app.AlertDialog;
import android.content.Context;

import com.bodong.dianjinweb.listener.AppActiveListener;
import com.bodong.dianjinweb.listener.ConsumeListener;

/**
 * Stand-in for the DianJin offer-wall SDK, which no registry here serves. It keeps the balance of
 * the running application in memory, starting at 0; only tests give points (addTestPoints, or
 * fireAppActived for an activation reward). The offer wall is a plain dialog that awards nothing,
 * and there is no float view to hide.
 */
public class DianJinPlatform {

	private static Context app;
	private static long balance;
	private static AppActiveListener appActiveListener;

	private static void bind(Context context) {
		Context current = context.getApplicationContext();
		if (app != current) {
			app = current;
			balance = 0;
		}
	}

	public static void initialize(Context context) {
		bind(context);
	}

	public static float getBalance(Context context) {
		bind(context);
		return balance;
	}

	public static void consume(Context context, long amount,
			ConsumeListener listener) {
		bind(context);
		if (amount > balance) {
			listener.onError(1, "余额不足，当前余额" + balance);
			return;
		}
		balance -= amount;
		listener.onSuccess();
	}

	public static void showOfferWall(Context context) {
		new AlertDialog.Builder(context).setTitle("DianJin offer wall")
				.setMessage("Stand-in offer wall: no offers, no points.")
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void hideFloatView(Context context) {
	}

	public static void setAppActivedListener(AppActiveListener listener) {
		appActiveListener = listener;
	}

	/** Only tests call this. */
	public static void addTestPoints(Context context, long amount) {
		bind(context);
		balance += amount;
	}

	/** Only tests call this: credits an activation reward and reports it to the listener. */
	public static void fireAppActived(Context context, long reward) {
		addTestPoints(context, reward);
		appActiveListener.onSuccess(reward);
	}
}
