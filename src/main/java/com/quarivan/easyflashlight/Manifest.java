/*
 * Holds the app's custom permission name as one string constant.
 */
package com.quarivan.easyflashlight;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.quarivan.easyflashlight.permission.JPUSH_MESSAGE";
    }
}
