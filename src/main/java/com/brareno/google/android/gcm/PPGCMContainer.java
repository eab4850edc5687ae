/*
 * Holds the notification priority that PPPushService derives from the FCM message priority as a
 * NotificationCompat constant.
 */
package com.brareno.google.android.gcm;

public class PPGCMContainer {
    private final int mNotificationPriority;

    public PPGCMContainer(int notificationPriority) {
        mNotificationPriority = notificationPriority;
    }

    public int getNotificationPriority() {
        return mNotificationPriority;
    }
}
