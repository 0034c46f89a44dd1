/*
 * Reports whether the map renderer can be loaded by calling MapCreatorLoader.checkAvailable and
 * turning its exception into an int code. One shared instance serves all callers, and it keeps no
 * state between checks.
 */
package app.services;

import android.content.Context;

import app.maps.bridge.MapCreatorLoader;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/**
 * Tells whether Google Play services can show a map on this device.
 */
public class PlayServicesAvailability {
    private static final PlayServicesAvailability INSTANCE = new PlayServicesAvailability();

    public static PlayServicesAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Returns 0 when the map renderer can be loaded, otherwise the ConnectionResult code saying
     * why not (SERVICE_MISSING when Google Play services is not installed).
     */
    public int checkAvailability(Context context) {
        try {
            MapCreatorLoader.checkAvailable(context);
        } catch (GooglePlayServicesNotAvailableException e) {
            // The exception carries the reason code, so any failure of the check reaches the
            // caller as that code and never as an exception.
            return e.errorCode;
        }
        return ConnectionResult.SUCCESS;
    }
}
