/*
 * Declares the same C2D_MESSAGE permission name constant under Manifest.permission in this
 * package.
 */
package com.prilevik.game.beat.resources;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.prilevik.game.globalsample.permission.C2D_MESSAGE";
    }
}
