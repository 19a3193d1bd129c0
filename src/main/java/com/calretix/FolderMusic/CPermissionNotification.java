/*
 * Requests the notification-posting permission and builds the dialog shown after a refusal. As
 * with the audio permission, retry loops back into the request while the settings button opens the
 * app's system settings page. Both the request and the dialog cast the Context to Activity.
 */
package com.calretix.FolderMusic;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class CPermissionNotification {

    /**
     * Request code; createDialog fills the dialog only when given this same value.
     */
    final static int PERMISSION = 1;

    public static void checkMPermissionNotification(Context context) {
        ((Activity)context).requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION);
    }

    protected static Dialog createDialog(int from, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(from==PERMISSION) {
            builder.setMessage(context.getResources().getString(R.string.ssNoAgree));
            // A true rationale means the system prompt can still be shown, so retry asks again;
            // false sends the user to settings.
            if (((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                // Permission 을 그냥 Deny 하면(거절)
                builder.setPositiveButton(context.getResources().getString(R.string.retry), (dialog, id) -> {
                    // POST_NOTIFICATIONS exists only from Android 13, so on older versions the
                    // retry button does nothing.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        checkMPermissionNotification(context);
                    }
                });
            } else {
                //안드로이드 권한창에서 never ask again 누르면 이리로 올것임
                builder.setPositiveButton(context.getResources().getString(R.string.sSetting), (dialog, id) -> goPermissionSetting(context));
            }
            // The exit button has an empty handler, so it only dismisses the dialog.
            builder.setNeutralButton(context.getResources().getString(R.string.sExit), (dialogInterface, i) -> {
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

}
