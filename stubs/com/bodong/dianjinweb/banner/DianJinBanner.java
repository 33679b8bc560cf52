package com.bodong.dianjinweb.banner;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Stand-in for the DianJin ad banner (the SDK is served by no registry here): a plain strip.
 */
public class DianJinBanner extends TextView {

	public DianJinBanner(Context context) {
		super(context);
		setText("DianJin banner (stand-in)");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x5E, 0x35, 0xB1));
		setPadding(16, 16, 16, 16);
	}
}
