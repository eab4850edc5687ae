/*
 * Robolectric tests of PPPushRemoteImpl's stored allow flag, FCM token request and registration,
 * and topic handling, including the ELK report for a refused topic. Asynchronous results are
 * captured in AtomicReferences through into, whose callback also asserts that it runs on the main
 * looper. waitFor polls for a result while idling that looper.
 */
package com.brareno.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.push.api.model.PushTopic;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import elk.ElkServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PPPushRemoteImplTest {
    private final PPPushRemoteImpl remote = new PPPushRemoteImpl();

    private static <T> T waitFor(Supplier<T> result) throws InterruptedException {
        // Stops after 500 rounds of 10 ms and returns whatever is there, possibly null, so the
        // next assertion reports the timeout.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    /**
     * Only onSuccess is overridden, so a failure leaves the reference null and waitFor times out.
     */
    private static <T> PPCallbackAdapter<T> into(final AtomicReference<T> result) {
        return new PPCallbackAdapter<T>() {
            @Override
            public void onSuccess(T value) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                result.set(value);
            }
        };
    }

    @Test
    public void pushAllowIsStoredAndCleared() {
        remote.updatePushAllow(false);
        assertFalse(remote.isPushAllow());
        // After removal the flag falls back to allowed.
        remote.removePushAllow();
        assertTrue(remote.isPushAllow());
    }

    @Test
    public void fcmTokenIsDeliveredStoredAndDeleted() throws Exception {
        AtomicReference<String> token = new AtomicReference<>();
        remote.requestFcmToken(RuntimeEnvironment.getApplication(), into(token));
        // The token comes from the FirebaseInstanceId stub, a random UUID per process, so the test
        // checks only that it is non-empty.
        assertFalse(waitFor(token::get).isEmpty());

        AtomicReference<Boolean> registered = new AtomicReference<>();
        // Registration must cache the same token under pp_push_token together with an update time,
        // and deletePushToken must clear both before it returns.
        remote.registerPushToken(RuntimeEnvironment.getApplication(), into(registered));
        assertTrue(waitFor(registered::get));
        assertEquals(token.get(), PPDataCacheManager.getString("pp_push_token", null));
        assertNotNull(PPDataCacheManager.getString("pp_push_token_upt_dt", null));

        remote.deletePushToken();
        assertNull(PPDataCacheManager.getString("pp_push_token", null));
        assertNull(PPDataCacheManager.getString("pp_push_token_upt_dt", null));
    }

    @Test
    public void topicsAreListedAndRefusedTopicIsReported() throws Exception {
        ElkServer elk = new ElkServer();
        // PPCore reads the ELK URL and member id from this shared static cache when it reports the
        // refused topic.
        PPDataCacheManager.putString(PPCore.KEY_ELK_URL, elk.getUrl());
        PPDataCacheManager.putString(PPCore.KEY_MEMBER_ID, "member-42");
        try {
            remote.subscribeToTopic("news");
            remote.subscribeToTopic("events");
            remote.unsubscribeFromTopic("news");
            // A space falls outside the FirebaseMessaging stub's topic pattern, so this call
            // throws inside the implementation and is reported to ELK.
            remote.subscribeToTopic("bad topic");
            AtomicReference<List<PushTopic>> topics = new AtomicReference<>();
            // Only events remains: news was unsubscribed and bad topic was refused.
            remote.getSubscribedToTopicPush(into(topics));
            assertEquals(1, topics.get().size());
            assertEquals("events", topics.get().get(0).getName());

            // The report is sent from a pool thread, so the test polls the server until a first
            // body is stored.
            JSONObject document = new JSONObject(waitFor(() -> elk.getDocuments().isEmpty() ? null : elk.getDocuments().get(0)));
            // The event name is subscribeFromTopic, and message is itself a JSON string carrying
            // member_id and error_message.
            assertEquals("subscribeFromTopic", document.getString("event"));
            JSONObject message = new JSONObject(document.getString("message"));
            assertEquals("member-42", message.getString("member_id"));
            assertTrue(message.getString("error_message").contains("bad topic"));
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            elk.stop();
        }
    }
}
