package com.brareno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the click on a push notification and opens the app with the push's info.
 */
public class PPReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; only the notification click opens the app.
        if (!"com.brareno.push.click".equals(intent.getAction())) {
            return;
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // A receiver context can start an activity only in a new task. Without a launcher
            // activity nothing opens.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launch.putExtra("push_click_info", intent.getStringExtra("push_click_info"));
            context.startActivity(launch);
        }
    }
}
