/*
 * Stand-in for Google Play services' App Indexing, which no registry here serves. It holds only
 * what SignupActivity uses and indexes nothing.
 */
package com.google.android.gms.appindexing;

public final class AppIndex {
    /** Names the App Indexing API when a client is built. */
    public static final Object API = "AppIndex.API";

    private AppIndex() {
    }
}
