/*
 * Holds the name of the custom push-message permission as a constant, so code can refer to it
 * without repeating the string.
 */
package com.zalvalio.chijiet1;

public final class Manifest {

    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.zalvalio.chijiet1.permission.JPUSH_MESSAGE";
    }
}
