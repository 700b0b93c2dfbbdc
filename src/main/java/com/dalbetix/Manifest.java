/*
 * Declares the same push-message permission name as a string constant in this package.
 */
package com.dalbetix;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.nornelix.tvpartner.permission.JPUSH_MESSAGE";
    }
}
