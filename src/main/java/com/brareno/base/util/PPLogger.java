/*
 * Wraps android.util.Log under one fixed tag.
 */
package com.brareno.base.util;

import android.util.Log;

public class PPLogger {
    private final String mTag;

    public PPLogger(String tag) {
        mTag = tag;
    }

    public void i(String format, Object... args) {
        // The message goes through String.format, so a stray % in it throws.
        Log.i(mTag, String.format(format, args));
    }

    public void e(String message, Throwable t) {
        Log.e(mTag, message, t);
    }
}
