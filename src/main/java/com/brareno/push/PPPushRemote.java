/*
 * Push settings and FCM operations: the allow flag, topic subscribe, unsubscribe and listing, and
 * an asynchronous token request that delivers the token through the callback.
 */
package com.brareno.push;

import android.content.Context;

import com.brareno.core.PPCallbackAdapter;
import com.brareno.push.api.model.PushTopic;

import java.util.List;

public interface PPPushRemote {
    void updatePushAllow(boolean allow);

    boolean isPushAllow();

    void getSubscribedToTopicPush(PPCallbackAdapter<List<PushTopic>> callback);

    void subscribeToTopic(String topic);

    void unsubscribeFromTopic(String topic);

    void requestFcmToken(Context context, PPCallbackAdapter<String> callback);
}
