package com.dawei.utils;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the ROM and the BIOS from the assets to the app's external files folder.
 */
public class UnpackRom {

	private static File exteralPath;

	public static void initExteralPath(Context context) {
		exteralPath = context.getExternalFilesDir(null);
	}

	public static void unpackGbaBios(Context context, String name) {
		File bios = unpackAsset(context, name);
		if (bios != null) {
			Constant.BIOSPATH = bios.getPath();
		}
	}

	/**
	 * Sends what 0 before the copy and what 1 after it; ROMPATH is null when the copy failed.
	 */
	public static void unpackTheRom(Context context, String name, Handler handler) {
		handler.sendEmptyMessage(0);
		File rom = unpackAsset(context, name);
		Constant.ROMPATH = rom == null ? null : rom.getPath();
		handler.sendEmptyMessage(1);
	}

	private static File unpackAsset(Context context, String name) {
		if (exteralPath == null) {
			initExteralPath(context);
		}
		File file = new File(exteralPath, name);
		byte[] buffer = new byte[8192];
		try (InputStream in = context.getAssets().open(name);
				OutputStream out = new FileOutputStream(file)) {
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return file;
		} catch (IOException e) {
			return null;
		}
	}
}
