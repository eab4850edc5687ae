/*
 * Keeps the last badge count it was given and announces each new count with a BADGE_COUNT_UPDATE
 * broadcast. The broadcast carries the count, the package name and the launch activity's class
 * name. Factory hands out one shared instance.
 */
package com.brareno.badge;

import android.content.Context;
import android.content.Intent;

/**
 * The app icon's badge count, shown by launchers that take the badge count broadcast.
 */
public class PPBadge {
    private int mBadgeCount;

    public int getBadgeCount() {
        return mBadgeCount;
    }

    public void setBadgeCount(Context context, int count, int option) {
        mBadgeCount = count;
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The class name is null when the package has no launch intent, and the broadcast is still
        // sent.
        intent.putExtra("badge_count_class_name", launch == null ? null : launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    public static class Factory {
        private static final PPBadge sInstance = new PPBadge();

        public static PPBadge getInstance() {
            return sInstance;
        }
    }
}
