/*
 * Renders the app's icon into a new ARGB_8888 bitmap at the drawable's intrinsic size.
 */
package com.brareno.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class PPAppUtil {
    public static Bitmap getAppIcon(Context context) {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // Drawables without an intrinsic size report -1, and createBitmap then throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(new Canvas(bitmap));
        return bitmap;
    }
}
