/*
 * Entry point for FCM messages. It maps the message priority to a notification priority and hands
 * the sender and the data's "message" JSON string to a new PPPushRemoteImpl.
 */
package com.brareno.push;

import android.support.v4.app.NotificationCompat;

import com.brareno.google.android.gcm.PPGCMContainer;
import com.brareno.push.internal.PPPushRemoteImpl;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Takes the pushes that FCM delivers and hands them to the push module.
 */
public class PPPushService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Any priority other than high, such as normal, becomes PRIORITY_DEFAULT.
        int priority = remoteMessage.getPriority() == RemoteMessage.PRIORITY_HIGH
                ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT;
        // The message string is null when the data has no "message" key.
        new PPPushRemoteImpl().onMessageReceived(this, remoteMessage.getFrom(),
                remoteMessage.getData().get("message"), new PPGCMContainer(priority));
    }
}
