/*
 * Keeps the device's push settings in PPDataCacheManager: the allow flag, the FCM token with the
 * time it was saved, and the subscribed topic list. It also routes incoming messages.
 * onMessageReceived drops messages while push is off and otherwise hands them to PPPushMessage.
 * Subscribe and unsubscribe call FirebaseMessaging and then update the stored list;
 * getSubscribedToTopicPush reads only that stored list. Token registration fetches the token in a
 * PPTask and stores it only on success.
 */
package com.brareno.push.internal;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.task.PPTask;
import com.brareno.google.android.gcm.PPGCMContainer;
import com.brareno.push.PPPushRemote;
import com.brareno.push.api.model.PushTopic;
import com.brareno.push.util.PPFcmUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class PPPushRemoteImpl implements PPPushRemote {
    /**
     * Cache keys; each value is kept as a string.
     */
    private static final String KEY_PUSH_ALLOW = "isPushAllow";
    private static final String KEY_PUSH_TOKEN = "pp_push_token";
    private static final String KEY_PUSH_TOKEN_UPT_DT = "pp_push_token_upt_dt";
    private static final String KEY_PUSH_TOPICS = "pp_push_topics";
    private static PPLogger logger = PPLoggerManager.getLogger(PPPushRemote.class);

    @Override public void updatePushAllow(boolean allow) {
        logger.i("updatePushAllow, allow : %b", allow);
        setPushAllow(allow);
    }

    @Override public boolean isPushAllow() {
        // Push is allowed only when the stored value is "true"; a missing key defaults to "true".
        return "true".equals(PPDataCacheManager.getString(KEY_PUSH_ALLOW, "true"));
    }

    @Override public void getSubscribedToTopicPush(PPCallbackAdapter<List<PushTopic>> callback) {
        List<PushTopic> pushTopics = new ArrayList<>();
        // Built from the locally stored list alone; Firebase is not queried.
        for (String topic : getTopics()) {
            pushTopics.add(new PushTopic(topic));
        }
        callback.onSuccess(pushTopics);
    }

    // FCM topic names can't hold a comma, so the list is kept as one comma-joined string.
    private static List<String> getTopics() {
        // An empty stored string splits to an empty array, giving an empty list. It is wrapped in
        // an ArrayList because saveTopic removes and adds items, which the fixed-size
        // Arrays.asList list does not allow.
        return new ArrayList<>(Arrays.asList(TextUtils.split(PPDataCacheManager.getString(KEY_PUSH_TOPICS, ""), ",")));
    }

    private static void saveTopic(String topic, boolean subscribed) {
        List<String> topics = getTopics();
        // Removing first keeps each topic at most once. Example: with [a, b], subscribing to b
        // gives [a, b] with b re-added at the end, and unsubscribing from a gives [b].
        topics.remove(topic);
        if (subscribed) {
            topics.add(topic);
        }
        PPDataCacheManager.putString(KEY_PUSH_TOPICS, TextUtils.join(",", topics));
    }

    @Override public void subscribeToTopic(String topic) {
        try {
            FirebaseMessaging.getInstance()
                    .subscribeToTopic(topic);
            // The topic is saved right after the subscribe call returns, without waiting for
            // Firebase's task to finish. If the call throws, nothing is saved.
            saveTopic(topic, true);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // On failure, the member id, the error message and a device description are sent
                // through executeElk_CustomSend. Any error during that report is only printed.
                String deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT;
                JSONObject message = new JSONObject();
                message.put("member_id", PPCore.getInstance().getMemerId());
                message.put("error_message", String.valueOf(e.getMessage()));
                message.put("device_info", deviceinfo);
                PPCore.getInstance().executeElk_CustomSend("subscribeFromTopic", String.valueOf(message) );
            }  catch (Exception a) {
                a.printStackTrace();
            }
        }
    }

    @Override public void unsubscribeFromTopic(String topic) {

        try {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        // The topic leaves the stored list only if the unsubscribe call did not throw.
        saveTopic(topic, false);
    }catch (Exception e) {
        e.printStackTrace();
        try {
            // Same failure report as in subscribeToTopic, sent under its own label.
            String deviceinfo = Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE + " " + Build.VERSION.SDK_INT;
            JSONObject message = new JSONObject();
            message.put("member_id", PPCore.getInstance().getMemerId());
            message.put("error_message", String.valueOf(e.getMessage()));
            message.put("device_info", deviceinfo);
            PPCore.getInstance().executeElk_CustomSend("unsubscribeFromTopic", String.valueOf(message) );
    }  catch (Exception a) {
        a.printStackTrace();
    }
}


    }

    private void setPushAllow(boolean allow) {
        // Stored as "true" or "false", the form that isPushAllow compares against.
        PPDataCacheManager.putString(KEY_PUSH_ALLOW, Boolean.toString(allow));
    }

    /**
     * After removal, isPushAllow falls back to its default and reports true.
     */
    public void removePushAllow() {
        PPDataCacheManager.remove(KEY_PUSH_ALLOW);
    }

    public void registerPushToken(Context context, final PPCallbackAdapter<Boolean> callback) {
        requestFcmToken(context, new PPCallbackAdapter<String>() {
            @Override
            public void onSuccess(String token) {
                PPDataCacheManager.putString(KEY_PUSH_TOKEN, token);
                // The save time is stored as epoch milliseconds in string form.
                PPDataCacheManager.putString(KEY_PUSH_TOKEN_UPT_DT, String.valueOf(System.currentTimeMillis()));
                callback.onSuccess(true);
            }

            @Override
            public void onFailure(PPException e) {
                // On failure nothing is stored; the error is passed on unchanged.
                callback.onFailure(e);
            }
        });
    }

    /**
     * Clears only the local copies of the token and its save time.
     */
    public void deletePushToken() {
        PPDataCacheManager.remove(KEY_PUSH_TOKEN);
        PPDataCacheManager.remove(KEY_PUSH_TOKEN_UPT_DT);
    }



    @Override public void requestFcmToken(Context context, PPCallbackAdapter<String> callback) {
        PPTask<Context, String> pushTask = new PPTask<Context, String>(callback) {
            @Override
            protected String doWork(Context context) throws PPException {
                return PPFcmUtil.getFcmToken(context);
            }
        };
        // The callback receives the token returned by PPFcmUtil.getFcmToken inside the task.
        pushTask.executeDefaultTaskPool(context);
    }

    /** Shows a push that FCM delivered. */
    public void onMessageReceived(Context context, String from, String message, PPGCMContainer gcm) {
        // Checked before parsing, so while push is off neither the badge nor a notification is
        // touched.
        if (!isPushAllow()) {
            return;
        }
        try {
            PPPushMessage pushMessage = new PPPushMessage(context, from, message);
            if (pushMessage.isAvailable()) {
                // The badge is updated before the notification is built. Messages that are not
                // available are dropped silently.
                pushMessage.showBadge();
                pushMessage.generateNotification(gcm);
            }
        } catch (Exception e) {
            // This also catches JSON parse failures from the PPPushMessage constructor.
            logger.e("onMessageReceived : ", e);
        }
    }
}
