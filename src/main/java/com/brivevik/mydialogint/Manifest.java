/*
 * Holds the app's permission name strings as constants.
 */
package com.brivevik.mydialogint;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.brivevik.mydialogint.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.brivevik.mydialogint.permission.JPUSH_MESSAGE";
    }
}
