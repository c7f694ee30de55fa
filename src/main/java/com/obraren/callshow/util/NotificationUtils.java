/*
 * Handles the app's notification state: whether notifications are enabled, opening the system
 * settings page for this app, and showing or clearing one ongoing status notification. The ongoing
 * notification always uses the same id and channel. Each update therefore replaces the previous
 * one, and a cancel removes it.
 */
package com.obraren.callshow.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.obraren.callshow.R;
import com.obraren.callshow.base.CallShowApplication;

public class NotificationUtils {

    private static final String CHANNEL_ID = "callshow_keep_alive";
    private static final int KEEP_ALIVE_NOTIFY_ID = 1001;

    public static boolean isNotificationEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 打开本应用的通知设置页，返回时回到 fragment 的 onActivityResult
     */
    public static void toNotifacationSetingPage(Fragment fragment, int requestCode) {
        if (fragment == null || fragment.getContext() == null) {
            return;
        }
        String packageName = fragment.getContext().getPackageName();
        Intent intent;
        // Android 8.0 added a per-app notification screen that takes the package as an extra.
        // Older versions open the general app details page, addressed by a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 常驻通知：show 为 true 时显示（point 大于 0 时带上今日金币），否则清除
     */
    public static void updateKeepAliveNotify(boolean show, int point) {
        Context context = CallShowApplication.getContext();
        // The application context is used without a null check, so this must not run before that
        // context is set.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!show) {
            manager.cancel(KEEP_ALIVE_NOTIFY_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is required from Android 8.0. Creating an existing channel again on each
            // update leaves its settings unchanged, and low importance keeps the notification from
            // making a sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A tap opens the app's launch activity. Without a launch intent, the notification has no
        // tap action. FLAG_IMMUTABLE exists only from API 23, so it is passed only there.
        PendingIntent contentIntent = launch == null ? null : PendingIntent.getActivity(context, 0, launch,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(point > 0 ? "来电秀已开启，今日已赚" + point + "金币" : "来电秀已开启")
                .setContentIntent(contentIntent)
                .setOngoing(true);
        manager.notify(KEEP_ALIVE_NOTIFY_ID, builder.build());
    }
}
