/*
 * Holds the push-message permission name as a string constant for other code to reference.
 */
package com.bellara.cascade;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.nornelix.tvpartner.permission.JPUSH_MESSAGE";
    }
}
