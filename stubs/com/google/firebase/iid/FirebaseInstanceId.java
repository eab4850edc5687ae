// Stand-in for Firebase's instance id (the real library is not served here): one random token per app instance.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();
    private String mToken;

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    /**
     * Never null, unlike Firebase's getToken.
     */
    public synchronized String getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }
}
