/*
 * Shows a two-button confirmation dialog. The resource-id overload turns each id into text through
 * the context and hands off to the text overload, which builds the AlertDialog and shows it
 * straight away.
 */
package com.FS.cartookit.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框
 */
public class DialogHelper {

	public static void Confirm(Context context, int title, int message,
			int okText, DialogInterface.OnClickListener ok, int cancelText,
			DialogInterface.OnClickListener cancel) {
		// Each int must be a string resource id; getText keeps any styling in the resource, which
		// getString would drop.
		Confirm(context, context.getText(title), context.getText(message),
				context.getText(okText), ok, context.getText(cancelText),
				cancel);
	}

	public static void Confirm(Context context, CharSequence title,
			CharSequence message, CharSequence okText,
			DialogInterface.OnClickListener ok, CharSequence cancelText,
			DialogInterface.OnClickListener cancel) {
		// show() returns without waiting for a click; the choice arrives later through the ok or
		// cancel listener.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(okText, ok)
				.setNegativeButton(cancelText, cancel).show();
	}
}
