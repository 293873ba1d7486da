/*
 * Runs only on BlackBerry devices. It works out whether this app is in the foreground, cancels any
 * pending AlarmReceiver alarm and, if the network is reachable, schedules a repeating alarm again:
 * every minute while the app is in the foreground, every five minutes otherwise.
 */
package com.lanleza.utility;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    @Override
    public void onReceive(final Context Context, final Intent intent) {
        if (CommonFunctions.isBlackBerry()) {
            ActivityManager am = (ActivityManager) Context.getSystemService(Context.ACTIVITY_SERVICE);

            boolean appRunning = false;

            // Before Lollipop the check compares the package of the top activity in the most
            // recent task.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                appRunning = (componentInfo.getPackageName().contains(Context.getPackageName()));
            } else {
                // From Lollipop on, the packages of all foreground-importance processes are
                // gathered and checked for this app's package.
                Set<String> activePackages = new HashSet<>();

                List<ActivityManager.RunningAppProcessInfo> processInfos
                        = am.getRunningAppProcesses();

                for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        activePackages.addAll(Arrays.asList(processInfo.pkgList));
                        appRunning = (activePackages.contains(Context.getPackageName()));
                    }
                }
            }

            AlarmManager am2 = (AlarmManager) Context.getSystemService(Context.ALARM_SERVICE);
            Intent intent1 = new Intent(Context, AlarmReceiver.class);
            // The same context, request code 0 and intent identify the alarm, so cancel removes
            // any alarm set by an earlier broadcast before a new one is scheduled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Context, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
            am2.cancel(pendingIntent);

            // With no reachable network, nothing is scheduled and the alarm stays cancelled.
            if (CommonFunctions.checkNetworkRechability(Context)) {
                // A start time of 0L is already past, so the first alarm fires promptly; the
                // intervals are 60000 ms and 300000 ms, and being inexact, the system may batch
                // them.
                if (appRunning)
                    am2.setInexactRepeating(AlarmManager.RTC, 0L, 1 * 60 * 1000, pendingIntent);
                else
                    am2.setInexactRepeating(AlarmManager.RTC, 0L, 5 * 60 * 1000, pendingIntent);
            }
        }
    }
}
