package org.seven.imuoy.offers;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the Youmi offer wall (the SDK is served by no registry here): a plain dialog that
 * awards nothing.
 */
public class OffersManager {

	private final Context context;

	private OffersManager(Context context) {
		this.context = context;
	}

	public static OffersManager getInstance(Context context) {
		return new OffersManager(context);
	}

	public void showOffersWall() {
		new AlertDialog.Builder(context).setTitle("Youmi offer wall")
				.setMessage("Stand-in offer wall: no offers, no points.")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
