/*
 * Shows the raiders.txt asset, decoded as UTF-8, in a padded TextView inside a ScrollView so that
 * long text can scroll.
 */
package com.dawei.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The guide screen: shows the guide text from the assets.
 */
public class RaidersActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(24, 24, 24, 24);
		try (InputStream in = getAssets().open("raiders.txt")) {
			text.setText(new String(in.readAllBytes(), "UTF-8"));
		} catch (IOException e) {
			// On a read failure the exception's message is shown instead, so the screen still
			// opens.
			text.setText(e.getMessage());
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
