/*
 * Stand-in for a shrunk play-services-measurement type (not served under this name). This is a
 * stand-in: it holds the metadata source and app id it is built from.
 */
package com.google.android.gms.measurement.internal;

public class G1_2 {
    public final K1_2 source;
    public final String appId;

    public G1_2(K1_2 source, String appId) {
        this.source = source;
        this.appId = appId;
    }
}
