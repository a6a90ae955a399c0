/*
 * Stand-in for Google Play Services, which no registry serves here: the constant the app reads.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
