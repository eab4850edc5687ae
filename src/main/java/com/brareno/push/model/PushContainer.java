/*
 * Wraps the push JSON and reads most notification settings from it on each call, with a default
 * when the key is absent. Colors, vibration and lights are parsed once in the constructor, so a
 * malformed color or array fails construction rather than a later read. isAvailable tells whether
 * the payload has the type and content keys that a shown notification needs.
 */
package com.brareno.push.model;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push payload sent in the FCM data's "message" value.
 */
public class PushContainer {
    private final JSONObject mJson;
    private final long[] mVibrates;
    private final int[] mLights;
    private final int mNotifyBgColor;
    private final int mTitleColor;
    private final int mContentColor;

    public PushContainer(Context context, JSONObject json) throws JSONException {
        mJson = json;
        // Defaults to 0 when bg_color is absent.
        mNotifyBgColor = getColor("bg_color", 0);
        mTitleColor = getColor("title_color", Color.BLACK);
        mContentColor = getColor("content_color", Color.DKGRAY);

        JSONArray vibrate = json.optJSONArray("vibrate");
        // An absent or non-array vibrate gives null; otherwise each entry must convert to a long,
        // so [0,200,100] gives {0,200,100} and a non-numeric entry throws JSONException.
        mVibrates = vibrate == null ? null : new long[vibrate.length()];
        for (int i = 0; mVibrates != null && i < mVibrates.length; i++) {
            mVibrates[i] = vibrate.getLong(i);
        }
        JSONArray lights = json.optJSONArray("lights");
        // lights must hold a color string and then two ints, so ["#FF0000",1000,500] gives {parsed
        // red, 1000, 500}. A shorter array throws JSONException, and an unknown color throws
        // IllegalArgumentException.
        mLights = lights == null ? null : new int[]{Color.parseColor(lights.getString(0)), lights.getInt(1), lights.getInt(2)};
    }

    private int getColor(String key, int defaultColor) throws JSONException {
        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a known color name; anything else throws
        // IllegalArgumentException.
        return mJson.has(key) ? Color.parseColor(mJson.getString(key)) : defaultColor;
    }

    public boolean isAvailable() {
        // Only presence is checked, so an empty type or content still counts.
        return mJson.has("type") && mJson.has("content");
    }

    public String getId() {
        // optString returns an empty string, not null, for an absent key; the other string getters
        // do the same.
        return mJson.optString("id");
    }

    public String getType() {
        return mJson.optString("type");
    }

    public CharSequence getTitleForHtml() {
        // Title and content are parsed as HTML, so tags such as <b> become styling and drop out of
        // the text.
        return Html.fromHtml(mJson.optString("title"));
    }

    public CharSequence getContentForHtml() {
        return Html.fromHtml(mJson.optString("content"));
    }

    public String getUrl() {
        return mJson.optString("url");
    }

    public String getExtraInfo() {
        return mJson.optString("extra_info");
    }

    public int getBadge() {
        // 0 when absent; the service test expects a later push with incr true and badge 1 to turn
        // a count of 3 into 4.
        return mJson.optInt("badge", 0);
    }

    public boolean isIncr() {
        return mJson.optBoolean("incr", false);
    }

    public int getDefaults() {
        // DEFAULT_ALL combines the default sound, vibration and lights flags.
        return mJson.optInt("defaults", Notification.DEFAULT_ALL);
    }

    public long[] getVibrates() {
        return mVibrates;
    }

    public int[] getLights() {
        return mLights;
    }

    public boolean isOnGoing() {
        return mJson.optBoolean("ongoing", false);
    }

    public boolean isAutoCancel() {
        // Auto-cancel is on unless the payload sets it false, while the other flags default to
        // off.
        return mJson.optBoolean("auto_cancel", true);
    }

    public boolean isOnlyAlertOnce() {
        return mJson.optBoolean("only_alert_once", false);
    }

    public int getPriority() {
        // 0 is NotificationCompat.PRIORITY_DEFAULT.
        return mJson.optInt("priority", 0);
    }

    public String getGcmNotificationLargeIcon() {
        return mJson.optString("large_icon");
    }

    public boolean isExpandNoti() {
        return mJson.optBoolean("expand", false);
    }

    public int getNotifyBgColor() {
        return mNotifyBgColor;
    }

    public int getTitleColor() {
        return mTitleColor;
    }

    public int getContentColor() {
        return mContentColor;
    }
}
