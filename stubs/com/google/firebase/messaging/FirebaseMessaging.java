// Stand-in for Firebase Cloud Messaging's topic calls (the real library is not served here).
package com.google.firebase.messaging;

import java.util.regex.Pattern;

public class FirebaseMessaging {
    // FCM's documented topic name format.
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    /**
     * Only checks the name; Firebase's returns a Task.
     */
    public void subscribeToTopic(String topic) {
        checkTopic(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        checkTopic(topic);
    }

    private static void checkTopic(String topic) {
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
    }
}
