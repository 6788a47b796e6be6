/*
 * Shared names for the token-sent preference flag and the registration-finished local broadcast.
 */
package com.norremex.android.gcm;

public class GcmKeys {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
