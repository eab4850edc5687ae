/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package net.valtatec.actk.androidnative;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
    }
}
