/*
 * Turns one FCM message, given as a JSON string, into a launcher badge update and a system
 * notification. The constructor parses the message into a PushContainer, which every other method
 * reads. onMessageReceived checks isAvailable, then calls showBadge and generateNotification.
 * generateNotification removes any notification with the same type tag and, on Android O and
 * later, makes sure the channel exists. It then sets defaults, the click intent and the flags on
 * the calling thread. A PPTask adds the title, icons and optional custom layout in doWork and
 * posts the result in onSuccess.
 */
package com.brareno.push.internal;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.brareno.PPReceiver;
import com.brareno.badge.PPBadge;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPLoggerManager;
import com.brareno.base.util.PPLogger;
import com.brareno.core.PPCallbackAdapter;
import com.brareno.core.internal.task.PPTask;
import com.brareno.core.internal.util.PPLog;
import com.brareno.google.android.gcm.PPGCMContainer;
import com.brareno.push.PPPushService;
import com.brareno.push.model.PushContainer;
import com.brareno.ui.PPAppUtil;
import com.brareno.ui.R;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 푸시 메시지 수신 전용 클래스
 *
 * FCM 수신 받은 후 추가 커스텀 메시지를 구성
 */
class PPPushMessage {

    /**
     * The same id is used both to create the channel and to build the notification, so the two
     * always match.
     */
    static final String CHANNEL_ID = "nwz_notify";
    private final Context mContext;
    private final String mFrom;

    private final PushContainer pushContainer;

    /**
     * The logger is registered under PPPushService's class, not under this one.
     */
    private static PPLogger logger = PPLoggerManager.getLogger(PPPushService.class);

    /**
     * Throws JSONException when message is not a JSON object; onMessageReceived catches it and
     * logs it.
     */
    PPPushMessage(Context context, String from, String message) throws JSONException {
        mContext = context;
        mFrom = from;

        pushContainer = new PushContainer(mContext, new JSONObject(message));
    }

    /**
     * onMessageReceived uses this as its gate: when it is false, no badge is set and no
     * notification is shown.
     */
    boolean isAvailable() {
        return pushContainer.isAvailable();
    }

    String getPushType(){
        return pushContainer.getType();
    }


    /**
     * A badge value of 0 leaves the badge as it is. If isIncr is set, the count goes up by one, so
     * 4 becomes 5. Otherwise the count is set to the pushed value, so a badge of 7 sets 7 whatever
     * the current count is.
     */
    void showBadge() {
        if (pushContainer.getBadge() == 0)
            return;

        if (pushContainer.isIncr()) {
            PPBadge.Factory.getInstance().setBadgeCount(mContext, PPBadge.Factory.getInstance().getBadgeCount() + 1, 0);
        } else {
            PPBadge.Factory.getInstance().setBadgeCount(mContext, pushContainer.getBadge(), 0);
        }
    }

    /**
     * Builds the click payload from the parsed message. If a put fails, the stack trace is printed
     * and the partly filled object is still returned, so callers always get a non-null object.
     */
    JSONObject getPushInfo() {
        JSONObject pushClickInfo = new JSONObject();
        try {
            pushClickInfo.put("from", mFrom);
            pushClickInfo.put("id", pushContainer.getId());
            pushClickInfo.put("type", pushContainer.getType());
            pushClickInfo.put("title", pushContainer.getTitleForHtml());
            pushClickInfo.put("content", pushContainer.getContentForHtml());
            pushClickInfo.put("url", pushContainer.getUrl());
            pushClickInfo.put("extra_info", pushContainer.getExtraInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pushClickInfo;
    }

    void generateNotification(PPGCMContainer gcm) {
        try {
            final NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Tag is package plus type: package "a.b" with type "event" gives "a.b:event". Each
            // push type therefore keeps at most one notification (id 0), and a new one of the same
            // type replaces it.
            final String notifyTag = mContext.getPackageName() + ":" + pushContainer.getType();
            // Removes the earlier notification of this type before the new one is built; notify
            // later reuses the same tag and id.
            notificationManager.cancel(notifyTag, 0);

            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PPLog.e("setChannel 시작" );
                setChannel(notificationManager, CHANNEL_ID, gcm);
                builder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
            } else {
                builder = new NotificationCompat.Builder(mContext);
            }

            // These three steps run on the calling thread. The visual parts, which include
            // decoding bitmaps, are left to the task below.
            setNotifyDefaults(builder);
            setContentIntent(builder);
            setNotifyConfigure(builder);

            // 알림 뷰 구성은 백그라운드에서 수행하고 완료 후 알림을 표시
            PPTask<NotificationCompat.Builder, Notification> pushTask = new PPTask<NotificationCompat.Builder, Notification>(new PPCallbackAdapter<Notification>()) {
                @Override
                protected Notification doWork(NotificationCompat.Builder builder) throws PPException {
                    return setNotifyView(builder);
                }

                @Override
                protected void onSuccess(Notification notification) {
                    notificationManager.notify(notifyTag, 0, notification);
                }
            };
            // The notification is posted only from onSuccess, after setNotifyView has returned the
            // built Notification.
            pushTask.execute(builder);
        } catch (Exception e) {
            logger.e("MessageReceived : ", e);
        }
    }

    private void setNotifyDefaults(NotificationCompat.Builder builder) {
        // Applies the pushed defaults first. The checks below may then replace the sound, or call
        // setDefaults again with the vibrate bit cleared.
        builder.setDefaults(pushContainer.getDefaults());

        // (FLAG | defaults) == defaults holds only when the flag's bit is already set. For
        // example, defaults 3 (sound 1 + vibrate 2) tested against DEFAULT_LIGHTS 4 gives 7, not
        // 3, so that block is skipped. Here a raw resource named gcm_notification_sound in the
        // host app, if present, replaces the default sound.
        if ((Notification.DEFAULT_SOUND | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
            final int res = mContext.getResources().getIdentifier("gcm_notification_sound", "raw", mContext.getPackageName());
            if (res != 0) {
                builder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + res));
            }

        }
		if ((Notification.DEFAULT_VIBRATE | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
            if (hasPermission(mContext, Manifest.permission.VIBRATE)) {
                // A pushed pattern replaces default vibration, so the vibrate bit is cleared to
                // let the pattern apply. With no pattern, default vibration stays on.
                if (pushContainer.getVibrates() != null) {
                    builder.setVibrate(pushContainer.getVibrates());
                    builder.setDefaults(pushContainer.getDefaults() & ~Notification.DEFAULT_VIBRATE);
                }
            } else {
                // Without the VIBRATE permission the default vibrate bit is dropped, so the
                // notification does not request vibration.
                builder.setDefaults(pushContainer.getDefaults() & ~Notification.DEFAULT_VIBRATE);
            }
        }
        if ((Notification.DEFAULT_LIGHTS | pushContainer.getDefaults()) == pushContainer.getDefaults()) {
            final int[] colors = pushContainer.getLights();
            if (colors != null) {
                // The array is read as colour, on-ms and off-ms, so it must hold at least three
                // entries.
                builder.setLights(colors[0], colors[1], colors[2]);
            }
        }
    }

    private void setContentIntent(NotificationCompat.Builder builder) throws JSONException {
        Intent i = new Intent(mContext, PPReceiver.class);
        i.setAction("com.brareno.push.click");
        // The receiver gets the push details as a JSON string extra, not as separate extras.
        i.putExtra("push_click_info", getPushInfo().toString());

        // One PendingIntent per push type. With FLAG_UPDATE_CURRENT, a newer push of the same type
        // overwrites the extras of the existing intent, so a click delivers the latest payload.
        final int requestCode = pushContainer.getType().hashCode();

        builder.setContentIntent(PendingIntent.getBroadcast(mContext, requestCode, i, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void setNotifyConfigure(NotificationCompat.Builder builder) {
        builder.setWhen(System.currentTimeMillis());
        builder.setOngoing(pushContainer.isOnGoing());
        builder.setAutoCancel(pushContainer.isAutoCancel());
        builder.setOnlyAlertOnce(pushContainer.isOnlyAlertOnce());
        builder.setPriority(pushContainer.getPriority());
    }

    private Notification setNotifyView(NotificationCompat.Builder builder) {

        builder.setTicker(pushContainer.getTitleForHtml());
        builder.setContentTitle(pushContainer.getTitleForHtml());
        builder.setContentText(pushContainer.getContentForHtml());

        // The small icon is looked up by name in the host app's package, so the app must ship a
        // drawable named gcm_notification_icon.
        int notifyIcon = mContext.getResources().getIdentifier("gcm_notification_icon", "drawable", mContext.getPackageName());
        builder.setSmallIcon(notifyIcon);

        // The result is null when the named drawable is missing or cannot be decoded; the app icon
        // is then used instead.
        Bitmap notifyLargeIcon = getBitmapByUri(pushContainer.getGcmNotificationLargeIcon(), "gcm_notification_large_icon");
        if (notifyLargeIcon == null) {
            notifyLargeIcon = PPAppUtil.getAppIcon(mContext);
        }

        builder.setLargeIcon(notifyLargeIcon);

        Notification notification;
        // Plain pushes use the standard layout. Expanded ones fill the pp_gcm_notification_normal
        // layout with the same texts, the icon and the pushed colours.
        if (!pushContainer.isExpandNoti()) {
            notification = builder.build();
        } else {
            RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.pp_gcm_notification_normal);
            final long timeStamp = new Date().getTime();

            // A 1x1 bitmap filled with the pushed colour serves as the background. A colour of 0
            // yields null, which leaves the background image empty.
            remoteView.setImageViewBitmap(R.id.pp_gcm_normal_background, convertColorToBitmap(pushContainer.getNotifyBgColor()));
            remoteView.setImageViewBitmap(R.id.pp_gcm_normal_large_icon, notifyLargeIcon);

            remoteView.setTextViewText(R.id.pp_gcm_normal_title, pushContainer.getTitleForHtml());

            // Normal spaces become no-break spaces, so the content text does not wrap at word
            // gaps.
            String temp_contents = pushContainer.getContentForHtml().toString().replace(" ", "\u00a0");

            remoteView.setTextViewText(R.id.pp_gcm_normal_content, temp_contents);
            // Calls setTime(long) on the date view with the current time in milliseconds, so the
            // view in the layout must provide that method.
            remoteView.setLong(R.id.pp_gcm_normal_date, "setTime", timeStamp);

            remoteView.setTextColor(R.id.pp_gcm_normal_title, pushContainer.getTitleColor());
            remoteView.setTextColor(R.id.pp_gcm_normal_content, pushContainer.getContentColor());
            // The date uses the content colour; there is no separate date colour.
            remoteView.setTextColor(R.id.pp_gcm_normal_date, pushContainer.getContentColor());

            builder.setContent(remoteView);
            notification = builder.build();
        }
        return notification;
    }

    @TargetApi(26)
    public static void setChannel(NotificationManager notificationManager, String channelId, PPGCMContainer gcm) {
        // The channel is created only when it is missing. An existing channel keeps the importance
        // it was created with, so a later, different gcm priority does not change it.
        NotificationChannel mChannel = notificationManager.getNotificationChannel(channelId);
        if (mChannel == null) {
            // The importance is the PPGCMContainer priority plus IMPORTANCE_DEFAULT, so
            // PRIORITY_DEFAULT gives IMPORTANCE_DEFAULT and PRIORITY_HIGH gives IMPORTANCE_HIGH.
            mChannel = new NotificationChannel(channelId, "Game", gcm.getNotificationPriority() + NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableVibration(true);
            // VISIBILITY_SECRET hides these notifications on the lock screen.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    private Bitmap getBitmapByUri(String iconUrl, String iconResource) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(iconUrl)) {
        }
        if (!TextUtils.isEmpty(iconResource)) {
            int icon = mContext.getResources().getIdentifier(iconResource, "drawable", mContext.getPackageName());
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), icon);
        }

        return bitmap;
    }

    private Bitmap convertColorToBitmap(int color) {
        Bitmap bitmap = null;
        if (color != 0) {
            // Example: 0xFF336699 becomes one pixel of rgb(0x33, 0x66, 0x99). Color.rgb forces
            // full alpha, and RGB_565 stores no alpha and fewer bits per channel.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            bitmap.setPixel(0, 0, Color.rgb(red, green, blue));
        }
        return bitmap;
    }

    private static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }


}
