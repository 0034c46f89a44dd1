/*
 * Declares the marker-click callback. Its boolean result is sent back to the caller in the reply.
 */
package app.maps.bridge;

import android.os.IInterface;

import app.maps.delegate.MarkerDelegate;

public interface OnMarkerClickListener extends IInterface {
    boolean onMarkerClick(MarkerDelegate marker);
}
