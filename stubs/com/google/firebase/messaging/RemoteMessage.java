// Stand-in for Firebase Cloud Messaging's received message (the real library is not served here).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * A message as FCM delivers it: "from", "priority" ("high" or "normal") and the data's string values.
 */
public class RemoteMessage {
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    public String getFrom() {
        return mBundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            if (!key.equals("from") && !key.equals("priority")) {
                data.put(key, mBundle.getString(key));
            }
        }
        return data;
    }

    public int getPriority() {
        // Unset gives normal; Firebase gives PRIORITY_UNKNOWN.
        return "high".equals(mBundle.getString("priority")) ? PRIORITY_HIGH : PRIORITY_NORMAL;
    }
}
