package com.brareno.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PPAppUtil {
    public static Drawable getAppIcon(Context context) {
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }
}
