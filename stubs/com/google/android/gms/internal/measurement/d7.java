/*
 * Stand-in for a shrunk play-services-measurement rules-engine type (not served under this name).
 * This is a stand-in: a named value.
 */
package com.google.android.gms.internal.measurement;

public class d7 {
    public final String name;
    public final Object value;

    public d7(String name, Object value) {
        this.name = name;
        this.value = value;
    }
}
