/*
 * Immutable holder for one topic's name.
 */
package com.brareno.push.api.model;

public class PushTopic {
    private final String mName;

    public PushTopic(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
