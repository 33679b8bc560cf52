/*
 * Wraps an AlertDialog.Builder: callers set the title, message and positive button, then call
 * show. The dialog is built on the first show and reused after that, so builder changes made later
 * no longer reach it.
 */
package com.dawei.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The dialog that asks for points once the free plays are used up.
 */
public class DonateDialog {

	private AlertDialog.Builder builder;
	private AlertDialog dialog;

	public DonateDialog(Context context) {
		builder = new AlertDialog.Builder(context);
	}

	public void initDialog(String title, int messageId) {
		builder.setTitle(title).setMessage(messageId);
	}

	public void setOnPositiveListener(String text,
			DialogInterface.OnClickListener listener) {
		builder.setPositiveButton(text, listener);
	}

	public void show() {
		if (dialog == null) {
			dialog = builder.create();
		}
		dialog.show();
	}
}
