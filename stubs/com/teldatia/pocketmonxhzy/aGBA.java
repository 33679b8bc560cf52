package com.teldatia.pocketmonxhzy;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;

/**
 * Stand-in for the GBA emulator activity, which is not part of this code: it emulates nothing and
 * only shows the ROM (the intent's data) and the BIOS (the biosFile extra) it was handed.
 */
public class aGBA extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(describe("ROM", getIntent().getData().getPath()) + "\n"
				+ describe("BIOS", getIntent().getStringExtra("biosFile")));
		setContentView(text);
	}

	private static String describe(String what, String path) {
		File file = new File(String.valueOf(path));
		if (!file.canRead()) {
			return what + ": can't read " + path;
		}
		return what + ": " + file.getName() + ", " + file.length() + " bytes";
	}
}
