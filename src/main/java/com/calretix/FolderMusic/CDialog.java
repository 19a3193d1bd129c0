package com.calretix.FolderMusic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One loading dialog shared by all screens. A second show while one is up shows nothing new, and
 * every call is safe when nothing is shown or the screen has finished.
 */
public class CDialog {
	static Dialog progressDialog;
	static Activity owner;

	public static void showLoading(Context context) {
		show(context, false);
	}

	// The player screen's dialog; Back closes it, since the player may leave it up.
	public static void showLoading2(Context context) {
		show(context, true);
	}

	private static void show(Context context, boolean cancelable) {
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
		if (progressDialog != null && progressDialog.isShowing() && !owner.isFinishing()) return;
		dismissProgressDialog();
		owner = (Activity) context;
		progressDialog = new Dialog(context);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(new ProgressBar(context));
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
	}

	public static void hideLoading() {
		dismissProgressDialog();
	}

	public static void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		progressDialog = null;
	}
}
