/*
 * Callback with empty defaults, so callers override only the outcome they need.
 */
package com.brareno.core;

import com.brareno.base.exception.PPException;

public class PPCallbackAdapter<T> {
    public void onSuccess(T result) {
    }

    public void onFailure(PPException e) {
    }
}
