/*
 * Requests audio-reading permission, builds the dialog shown after a refusal, opens the app's
 * system settings page, and checks a stored agreement flag. The dialog's retry button calls back
 * into checkMPermissionAudio and its settings button calls goPermissionSetting, so a refused user
 * is led round the same request path. Every method except goPermissionSetting casts the given
 * Context to Activity, so callers must pass an Activity.
 */
package com.calretix.FolderMusic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;

public class CPermission {

	/**
	 * Request code passed to requestPermissions; createDialogAudio adds its message and buttons
	 * only when given this same value.
	 */
	final static int PERMISSION = 1;

	public static void checkMPermissionAudio(Context context) {
		// Android 13 and later grant audio access through READ_MEDIA_AUDIO; earlier versions use
		// READ_EXTERNAL_STORAGE.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			((Activity)context).requestPermissions(new String[]{Manifest.permission.READ_MEDIA_AUDIO}, PERMISSION);
		} else {
			((Activity)context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION);
		}
	}

	// 권한 거부 후 다이얼로그 생성
	protected static Dialog createDialogAudio(int from, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// For any other value the dialog is created with no message and no buttons.
		if(from==PERMISSION) {
			builder.setMessage(context.getResources().getString(R.string.sNoAgree));
			// Both permissions are checked because only the one matching the running version is
			// ever requested; a true rationale means the system prompt can still appear, so retry
			// re-requests, otherwise only the settings page can grant it.
			if (((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO)
					|| ((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
				builder.setPositiveButton(context.getResources().getString(R.string.retry), (dialog, id) -> checkMPermissionAudio(context));
			} else {
				builder.setPositiveButton(context.getResources().getString(R.string.sSetting), (dialog, id) -> goPermissionSetting(context));
			}
			builder.setNeutralButton(context.getResources().getString(R.string.sCancel), (dialogInterface, i) -> {
				// 취소 버튼은 다이얼로그만 닫는다
			});
		}
		return builder.create();
	}

	/*앱 권한 설정페이지로 이동*/
	public static void goPermissionSetting(Context context) {
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + context.getPackageName()));
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		context.startActivity(intent);
	}

	// 체크 약관동의
	public static void checkAgree(Context context, MyDBHelper dbHelper) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sAllDown = dbHelper.getKeyData(db, "agreePermissions");
		// The flag is read before the activity switch below, and the database is closed first.
		db.close();

		// A missing key and any value other than "Y" both count as not agreed; the current
		// activity is finished after launching Alert0.
		if (sAllDown == null || !sAllDown.equals("Y")) {
			//약관동의 화면으로 간다
			Intent intent = new Intent(context, Alert0.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			((Activity)context).finish();
		}
	}

}
