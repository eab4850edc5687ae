/*
 * Reads the current FCM token synchronously and turns a null or empty one into a PPException.
 * Callers therefore get either a non-empty token or the checked error.
 */
package com.brareno.push.util;

import android.content.Context;
import android.text.TextUtils;

import com.brareno.base.exception.PPException;
import com.google.firebase.iid.FirebaseInstanceId;

public class PPFcmUtil {
    /**
     * Blocking: call it off the main thread.
     */
    public static String getFcmToken(Context context) throws PPException {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            throw new PPException("FCM token is not available");
        }
        return token;
    }
}
