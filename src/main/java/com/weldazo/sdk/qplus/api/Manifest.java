/*
 * Holds a custom permission name as a string constant for reference.
 */
package com.weldazo.sdk.qplus.api;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.nornelix.tvpartner.permission.JPUSH_MESSAGE";
    }
}
