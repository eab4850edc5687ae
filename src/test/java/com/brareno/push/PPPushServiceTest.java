/*
 * Robolectric tests that feed messages through PPPushService and check the posted notification,
 * its channel, the badge broadcast and the click path into PPReceiver. Each test starts a real
 * service, clears the push-allow flag and registers a launcher activity so the launch intent and
 * badge class name resolve. Notifications can appear only after work posted back to the main
 * looper has run. For that reason waitFor idles the looper and polls until the expected title
 * shows up.
 */
package com.brareno.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import com.brareno.PPReceiver;
import com.brareno.push.internal.PPPushRemoteImpl;
import com.brareno.ui.R;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class PPPushServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);
    private PPPushService service;

    @Before
    public void setUp() throws Exception {
        service = Robolectric.setupService(PPPushService.class);
        // Removing the stored flag restores the default, which PPPushRemoteImplTest shows to be
        // allowed.
        new PPPushRemoteImpl().removePushAllow();
        // The host app owns the launch activity.
        ComponentName launcher = new ComponentName(app, "com.brareno.ui.MainActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Without an activity carrying the MAIN/LAUNCHER filter, getLaunchIntentForPackage returns
        // null, and the badge class name and the click launch would be missing.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private void receive(String priority, String message) {
        Bundle data = new Bundle();
        data.putString("from", "sender-1");
        data.putString("priority", priority);
        data.putString("message", message);
        // In the RemoteMessage stub, from and priority come out of the bundle and every other key,
        // here only message, becomes data.
        service.onMessageReceived(new RemoteMessage(data));
    }

    private Notification waitFor(String type, String title) throws InterruptedException {
        // Polls up to 500 rounds of 10 ms, about five seconds, draining the main looper before
        // each look; on timeout it fails with the missing title.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Notifications are looked up by tag "com.brareno.ui:" plus the push type and id 0, so
            // two pushes of the same type share one slot.
            Notification n = notifications.getNotification("com.brareno.ui:" + type, 0);
            if (n != null && title.equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())) {
                return n;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not shown: " + title);
    }

    @Test
    public void receivedPushIsShownWithBadge() throws Exception {
        // High priority must give the nwz_notify channel IMPORTANCE_HIGH, and badge 3 is broadcast
        // unchanged.
        receive("high", "{\"type\":\"event\",\"title\":\"<b>Hi</b>\",\"content\":\"Come back\",\"badge\":3}");
        Notification n = waitFor("event", "Hi");
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("nwz_notify", n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("nwz_notify").getImportance());
        // Without expand the notification has no custom content view.
        assertNull(n.contentView);
        Intent badge = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(3, badge.getIntExtra("badge_count", 0));
        assertEquals("com.brareno.ui.MainActivity", badge.getStringExtra("badge_count_class_name"));

        // expand selects the normal custom layout, and incr adds badge 1 to the previous 3, giving
        // 4 in the second broadcast.
        receive("normal", "{\"type\":\"event\",\"title\":\"Again\",\"content\":\"x\",\"expand\":true,\"badge\":1,\"incr\":true}");
        n = waitFor("event", "Again");
        // The second event push replaces the first because its tag and id match.
        assertEquals(1, notifications.size());
        assertEquals(R.layout.pp_gcm_notification_normal, n.contentView.getLayoutId());
        assertEquals(4, shadowOf(app).getBroadcastIntents().get(1).getIntExtra("badge_count", 0));
    }

    @Test
    public void disallowedOrUnusablePushShowsNothing() throws Exception {
        // Only the last push is both allowed and usable: the first is refused by the flag, the
        // second has no content and the third is not JSON; none of them may throw out of
        // onMessageReceived.
        new PPPushRemoteImpl().updatePushAllow(false);
        receive("high", "{\"type\":\"a\",\"content\":\"x\"}");
        new PPPushRemoteImpl().removePushAllow();
        receive("high", "{\"type\":\"b\",\"title\":\"no content\"}");
        receive("high", "not json");
        receive("high", "{\"type\":\"c\",\"title\":\"shown\",\"content\":\"x\"}");
        waitFor("c", "shown");
        // Counts every posted notification, so if any of the rejected pushes had posted, this
        // would be 2 or more.
        assertEquals(1, notifications.size());
    }

    @Test
    public void clickOpensLaunchActivityWithPushInfo() throws Exception {
        receive("normal", "{\"id\":\"9\",\"type\":\"gift\",\"title\":\"Gift\",\"content\":\"Open it\",\"url\":\"u\",\"extra_info\":\"e\"}");
        ShadowPendingIntent click = shadowOf(waitFor("gift", "Gift").contentIntent);
        // The content intent is a broadcast aimed at PPReceiver rather than a direct activity
        // launch, so the test delivers it by hand.
        assertTrue(click.isBroadcast());
        assertEquals(PPReceiver.class.getName(), click.getSavedIntent().getComponent().getClassName());
        new PPReceiver().onReceive(app, click.getSavedIntent());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.brareno.ui.MainActivity", started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // push_click_info is the payload with the sender added as from. Android's JSONObject keeps
        // insertion order, so this string also fixes that from comes first and the other keys
        // follow in payload order.
        assertEquals("{\"from\":\"sender-1\",\"id\":\"9\",\"type\":\"gift\",\"title\":\"Gift\",\"content\":\"Open it\",\"url\":\"u\",\"extra_info\":\"e\"}",
                new JSONObject(started.getStringExtra("push_click_info")).toString());
    }
}
